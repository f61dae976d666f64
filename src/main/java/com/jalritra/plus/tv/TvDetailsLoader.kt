/*
 * Holds views and data captured at construction and, once invoked with a loaded result, passes
 * them with that result to a static handler on one of two activities. The constructor chosen sets
 * mode: 0 routes a DocumentSnapshot to TvProfileActivity.onFavoritesLoaded, and 1 routes an
 * XtreamVodSource.SeriesInfo to TvSeriesDetailsActivity.onSeriesInfoLoaded. Fields are stored
 * under general types and cast back in invoke. Those casts hold because each constructor fixes
 * both the field types and the mode together.
 */
package com.jalritra.plus.tv

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.appcompat.app.AppCompatActivity as BaseActivity
import com.google.android.material.chip.ChipGroup
import com.google.firebase.firestore.DocumentSnapshot
import com.jalritra.plus.model.ContentItem
import com.jalritra.plus.repository.XtreamVodSource
import app.feed.FavoritesAdapter
import java.io.Serializable
import kotlin.jvm.internal.Ref

class TvDetailsLoader : (Any) -> Any? {
    /**
     * 0 for the favorites variant and 1 for series details. It is set only by the constructors and
     * never changed, so it decides every later cast in invoke.
     */
    val mode: Int
    val host: BaseActivity
    val payload: Serializable
    val titleView: TextView
    val anchorView: View
    /**
     * Typed Any because it holds a List in mode 0 but an ImageView in mode 1. extra and ref are
     * widened the same way.
     */
    val imageView: Any
    val extra: Any
    val ref: Any

    constructor(
        host: TvProfileActivity,
        payload: ArrayList<*>,
        titleView: TextView,
        anchorView: RecyclerView,
        imageView: List<*>,
        extra: FavoritesAdapter,
        ref: Ref.ObjectRef<*>,
    ) {
        this.mode = 0
        this.host = host
        this.payload = payload
        this.titleView = titleView
        this.anchorView = anchorView
        this.imageView = imageView
        this.extra = extra
        this.ref = ref
    }

    // Series details variant, dispatched to TvSeriesDetailsActivity.
    constructor(
        host: TvSeriesDetailsActivity,
        titleView: TextView,
        payload: ContentItem,
        anchorView: TextView,
        imageView: android.widget.ImageView,
        extra: ChipGroup,
        ref: EpisodesTvAdapter,
    ) {
        this.mode = 1
        this.host = host
        this.payload = payload
        this.titleView = titleView
        this.anchorView = anchorView
        this.imageView = imageView
        this.extra = extra
        this.ref = ref
    }

    /**
     * Of these casts, only the cast of the value argument can fail. Passing anything other than
     * the type the current mode expects throws ClassCastException before the handler runs.
     */
    override fun invoke(value: Any): Any? {
        return when (mode) {
            0 -> TvProfileActivity.onFavoritesLoaded(
                host as TvProfileActivity,
                payload as ArrayList<*>,
                titleView,
                anchorView as RecyclerView,
                imageView as List<*>,
                extra as FavoritesAdapter,
                ref as Ref.ObjectRef<*>,
                value as DocumentSnapshot,
            )

            else -> TvSeriesDetailsActivity.onSeriesInfoLoaded(
                host as TvSeriesDetailsActivity,
                titleView,
                payload as ContentItem,
                anchorView as TextView,
                imageView as android.widget.ImageView,
                extra as ChipGroup,
                ref as EpisodesTvAdapter,
                value as XtreamVodSource.SeriesInfo,
            )
        }
    }
}
