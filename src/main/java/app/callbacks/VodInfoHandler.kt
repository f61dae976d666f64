/*
 * Receives a loaded XtreamVodSource.VodInfo and posts a VodInfoUpdateAction, carrying it together
 * with the detail screen's views, to the UI thread.
 */
package app.callbacks

import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalritra.plus.DetalhesFilmeActivity
import com.jalritra.plus.repository.XtreamVodSource

class VodInfoHandler(
    val activity: DetalhesFilmeActivity,
    val posterImage: ImageView,
    val backdropImage: ImageView,
    val titleView: TextView,
    val yearView: TextView,
    val genreView: TextView,
    val ratingView: TextView,
    val castRecycler: RecyclerView
) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        // A value of any other type makes this cast throw ClassCastException before anything is
        // posted. On success, the handler always returns Unit.
        val info = value as XtreamVodSource.VodInfo
        // Applies the loaded info to the detail views on the UI thread.
        activity.runOnUiThread(VodInfoUpdateAction(activity, info, posterImage, backdropImage, titleView, yearView, genreView, ratingView, castRecycler))
        return Unit
    }
}
