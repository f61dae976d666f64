/*
 * Handles a failed add or remove of a favorite series for DetalhesSeriesActivity by logging a
 * debug map of the attempt and the error, then reporting false to the caller's callback.
 */
package app.callbacks

import com.google.android.gms.tasks.OnFailureListener
import com.jalritra.plus.DetalhesSeriesActivity

/**
 * mode 0 = falha ao adicionar a série aos favoritos; outro valor = falha ao remover.
 */
class FavoriteFailureListener(
    activity: DetalhesSeriesActivity,
    val uid: String,
    val seriesId: Int,
    val callback: (Boolean) -> Unit,
    val mode: Int,
) : OnFailureListener {
    public override fun onFailure(e: Exception) {
        val isAdd = mode == 0
        val action = if (isAdd) "add" else "remove"
        // The context and action names are chosen from mode, so mode 0 logs "add_favorite_series";
        // a null error message is logged as "unknown".
        DetalhesSeriesActivity.logDebug(
            mapOf<String, Any>(
                Pair("context", "DetalhesSeriesActivity." + (if (isAdd) "addFavoriteSeries" else "removeFavoriteSeries")),
                Pair("action", action + "_favorite_series"),
                Pair("uid", uid),
                Pair("seriesId", seriesId),
                Pair("timestamp", System.currentTimeMillis()),
                Pair("errorMessage", e.message ?: "unknown"),
                Pair("errorType", e.javaClass.name),
            ),
        )
        callback.invoke(false)
    }
}
