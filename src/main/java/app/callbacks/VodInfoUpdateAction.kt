package app.callbacks

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jalritra.plus.DetalhesFilmeActivity
import com.jalritra.plus.repository.XtreamVodSource

/**
 * Shows an Xtream VOD's info on the film details screen (UI thread). Missing fields keep what the
 * screen already shows; the cast list is hidden when the server lists no cast.
 */
class VodInfoUpdateAction(
    val activity: DetalhesFilmeActivity,
    val info: XtreamVodSource.VodInfo,
    val posterImage: ImageView,
    val backdropImage: ImageView,
    val titleView: TextView,
    val yearView: TextView,
    val genreView: TextView,
    val ratingView: TextView,
    val castRecycler: RecyclerView
) : Runnable {
    override fun run() {
        if (activity.isFinishing || activity.isDestroyed) return
        info.title?.takeIf { it.isNotBlank() }?.let { titleView.text = it }
        info.releaseDate?.takeIf { it.length >= 4 }?.let { yearView.text = it.take(4) }
        info.rating?.let { ratingView.text = String.format("%.1f", it) }
        info.posterUrl?.takeIf { it.isNotBlank() }?.let { Glide.with(activity).load(it).into(posterImage) }
        info.backdropUrl?.takeIf { it.isNotBlank() }?.let { Glide.with(activity).load(it).into(backdropImage) }
        if (info.cast.isEmpty()) castRecycler.visibility = View.GONE
    }
}
