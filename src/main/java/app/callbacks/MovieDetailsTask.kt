/*
 * Runnable with two unrelated jobs selected by kind. kind 0 fills the movie detail screen: it
 * builds TMDB image URLs from the poster and backdrop paths, loads them with Glide and writes the
 * overview, title, year and rating text. kind 1 forwards its arguments to
 * TvFavoritosFragment.applyRehydratedItem. Both constructors feed one private constructor, so for
 * kind 1 most fields hold values unrelated to their names and run casts them back.
 */
package app.callbacks

import android.widget.ImageView
import android.widget.TextView
import app.feed.FavoritesAdapter
import com.jalritra.app.R
import com.jalritra.plus.DetalhesFilmeActivity
import com.jalritra.plus.model.ContentItem
import com.jalritra.plus.tv.TvFavoritosFragment

/**
 * kind=0: fills the movie detail views of DetalhesFilmeActivity; kind=1: hands a rehydrated
 * favorite over to TvFavoritosFragment.
 */
class MovieDetailsTask private constructor(
    private val kind: Int,
    private val target: Any?,
    private val posterPath: String?,
    private val backdropPath: String?,
    private val backdropView: Any?,
    private val posterView: Any?,
    private val overviewView: TextView,
    private val overview: String?,
    private val titleView: Any?,
    private val title: Any?,
    private val yearView: Any?,
    private val year: Any?,
    private val ratingView: Any?,
    private val voteAverage: Any?,
) : Runnable {

    constructor(
        activity: DetalhesFilmeActivity,
        posterPath: String?,
        backdropPath: String?,
        backdropView: ImageView,
        posterView: ImageView,
        overviewView: TextView,
        overview: String?,
        titleView: TextView,
        title: String?,
        yearView: TextView,
        year: String?,
        ratingView: TextView,
        voteAverage: Double?,
    ) : this(0, activity, posterPath, backdropPath, backdropView, posterView, overviewView, overview, titleView, title, yearView, year, ratingView, voteAverage)

    /**
     * The arguments go into the shared fields as follows: favorites to target, counter to
     * backdropView, fragment to posterView, emptyView to overviewView, movies to titleView,
     * favorite to title, series to yearView, item to year, adapter to ratingView and pending to
     * voteAverage. run must cast them back in this same mapping, or a ClassCastException follows.
     */
    constructor(
        favorites: List<*>,
        favorite: ContentItem,
        item: ContentItem,
        posterPath: String?,
        backdropPath: String?,
        overview: String?,
        counter: kotlin.jvm.internal.Ref.IntRef,
        fragment: TvFavoritosFragment,
        movies: List<*>,
        series: List<*>,
        adapter: FavoritesAdapter,
        pending: kotlin.jvm.internal.Ref.ObjectRef<*>,
        emptyView: TextView,
    ) : this(1, favorites, posterPath, backdropPath, counter, fragment, emptyView, overview, movies, favorite, series, item, adapter, pending)

    override fun run() {
        when (kind) {
            // These casts undo the kind 1 constructor mapping, so changing the order on either
            // side breaks the other.
            1 -> TvFavoritosFragment.applyRehydratedItem(
                target as List<*>, title as ContentItem, year as ContentItem, posterPath, backdropPath, overview,
                backdropView as kotlin.jvm.internal.Ref.IntRef, posterView as TvFavoritosFragment, titleView as List<*>,
                yearView as List<*>, ratingView as FavoritesAdapter, voteAverage as kotlin.jvm.internal.Ref.ObjectRef<*>, overviewView,
            )
            else -> {
                val activity = target as DetalhesFilmeActivity
                val backdropImageView = backdropView as ImageView
                val posterImageView = posterView as ImageView
                val titleTextView = titleView as TextView
                val detailsTitle = title as String?
                val yearTextView = yearView as TextView
                val detailsYear = year as String?
                val ratingTextView = ratingView as TextView
                val detailsVoteAverage = voteAverage as Double?

                if (activity.isFinishing || activity.isDestroyed) return

                // This code is reached only while the activity is still alive. The poster uses
                // width w500 and the backdrop w780, and the path is appended to the base, so
                // /a.jpg gives a URL ending in w500/a.jpg.
                val originalPath = posterPath
                val posterUrl = originalPath?.let { "https://image.tmdb.org/t/p/w500$it" }
                val bannerOriginalPath = backdropPath
                val bannerImageUrl = bannerOriginalPath?.let { "https://image.tmdb.org/t/p/w780$it" }

                // The URL is null only when the path is null, because a non-null path always gives
                // a non-empty string. In that case the placeholder is set directly, without Glide.
                if (bannerImageUrl.isNullOrEmpty()) backdropImageView.setImageResource(R.drawable.placeholder)
                else com.bumptech.glide.Glide.with(backdropImageView).load(bannerImageUrl).placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder).centerCrop().into(backdropImageView)

                if (posterUrl.isNullOrEmpty()) posterImageView.setImageResource(R.drawable.placeholder)
                else com.bumptech.glide.Glide.with(posterImageView).load(posterUrl).placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder).centerCrop().into(posterImageView)

                overviewView.text = overview ?: ""
                titleTextView.text = detailsTitle ?: ""
                yearTextView.text = detailsYear ?: "Ano desconhecido"
                // The rating is formatted to one decimal with the default locale, so 7.46 shows as
                // 7.5, or as 7,5 under a comma-decimal locale. A null average shows a dash.
                ratingTextView.text = detailsVoteAverage?.let { String.format("%.1f", it) } ?: "-"
            }
        }
    }
}
