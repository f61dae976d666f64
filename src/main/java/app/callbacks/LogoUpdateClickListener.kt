/*
 * Dialog click handler that rewrites channel logo URLs in the admin activity's list, using the
 * trimmed text of the input field as the new base, or a built-in default host when the field is
 * empty. The mode given at construction picks one of two rewrites. Both build a new list, put it
 * into activity.channels and the adapter, refresh the view, persist through saveChannels and show
 * the number of changed channels in a toast.
 */
package app.callbacks

import android.content.DialogInterface
import android.widget.EditText
import android.widget.Toast
import app.util.AppHelpers
import com.jalritra.plus.ChannelAdminActivity
import java.util.Locale

class LogoUpdateClickListener(
    val input: EditText,
    val activity: ChannelAdminActivity,
    val mode: Int,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (mode) {
            0 -> update24hImages(dialog, which)
            else -> updateLogoHosts(dialog, which)
        }
    }

    private fun update24hImages(dialog: DialogInterface, which: Int) {
        val novo24 = "http://embedtv.best"
        var textoNovo = AppHelpers.readTrimmedText(input)
        var base = if (textoNovo.isEmpty()) novo24 else textoNovo
        // A trailing slash is dropped so the rebuilt URL has exactly one slash before the path,
        // whether or not the user typed one.
        if (base.endsWith("/")) base = base.dropLast(1)

        var contador = 0
        val atualizados = activity.channels.map { canal ->
            val logoLower = canal.logoUrl.lowercase(Locale.ROOT)
            // Only logos whose URL contains the marker host and ends with the 24h image path, both
            // checked without regard to case, are rewritten. All other channels are kept unchanged
            // in the new list.
            val isEmbedtv24 = canal.logoUrl.contains("://mbedtv.best", ignoreCase = true) && logoLower.endsWith("/assets/images/24h.png")
            if (isEmbedtv24) {
                contador++
                canal.copy(logoUrl = "$base/assets/images/24h.png")
            } else {
                canal
            }
        }.toCollection(ArrayList())

        // The same list instance goes to both the activity and the adapter so they stay in step,
        // and saving after the refresh writes the rewritten URLs.
        activity.channels = atualizados
        activity.adapter.items = atualizados
        activity.adapter.notifyDataSetChanged()
        activity.saveChannels()

        Toast.makeText(activity, "$contador imagens 24h atualizadas e salvas", Toast.LENGTH_SHORT).show()
    }

    private fun updateLogoHosts(dialog: DialogInterface, which: Int) {
        val novo = "http://embedtv.best"
        var textoNovo = AppHelpers.readTrimmedText(input)
        var base = if (textoNovo.isEmpty()) novo else textoNovo
        if (base.endsWith("/")) base = base.dropLast(1)

        var contador = 0
        val atualizados = activity.channels.map { canal ->
            val original = canal.logoUrl
            val marcador = "://mbedtv.best/"
            val lower = original.lowercase(Locale.ROOT)
            // The marker is searched in a lowercased copy, but the path is cut from the original
            // URL so it keeps its case. For example, a logo ending in the marker followed by
            // img/a.png becomes "$base/img/a.png".
            val idxInicio = lower.indexOf(marcador)
            if (idxInicio >= 0) {
                val caminho = original.substring(idxInicio + marcador.length)
                contador++
                canal.copy(logoUrl = "$base/$caminho")
            } else {
                canal
            }
        }.toCollection(ArrayList())

        activity.channels = atualizados
        activity.adapter.items = atualizados
        activity.adapter.notifyDataSetChanged()
        // persiste alterações
        activity.saveChannels()

        android.widget.Toast.makeText(
            activity,
            "$contador logos atualizados e salvos",
            android.widget.Toast.LENGTH_SHORT
        ).show()
    }
}
