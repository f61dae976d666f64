package app.uidispatch

import app.feed.ReportViewHolder
import com.bumptech.glide.Glide
import com.jalritra.app.R

/**
 * UI-thread step of a report row (kind 6): keeps the TMDB poster path the lookup found and shows
 * the poster; a relative path is completed with TMDB's image base.
 */
class UiTaskRunnable(
    @JvmField val kind: Int,
    @JvmField val holder: ReportViewHolder,
    @JvmField val posterPath: String
) : Runnable {
    override fun run() {
        val url = if (posterPath.startsWith("http")) posterPath else "https://image.tmdb.org/t/p/w342$posterPath"
        holder.loadedPosterUrl = url
        Glide.with(holder.posterImage).load(url).placeholder(R.drawable.placeholder).into(holder.posterImage)
    }
}
