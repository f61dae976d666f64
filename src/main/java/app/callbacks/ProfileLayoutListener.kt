/*
 * Sets the favorites grid's column count once, as soon as the recycler has been laid out with a
 * non-zero width.
 */
package app.callbacks

import android.util.DisplayMetrics
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.GridLayoutManager
import app.feed.FavoritesAdapter
import com.jalritra.plus.ProfileActivity

class ProfileLayoutListener(
    private val activity: ProfileActivity,
    private val metrics: DisplayMetrics,
    private val layoutManager: GridLayoutManager,
    private val adapter: FavoritesAdapter
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Layout passes with zero width are skipped, and the listener stays registered for the
        // next pass.
        if (activity.binding.recyclerFavoritos.width <= 0) return
        // The listener is removed before the update, so later layouts, including the one caused by
        // the column change, do not run it again.
        activity.binding.recyclerFavoritos.viewTreeObserver.removeOnGlobalLayoutListener(this)
        ProfileActivity.updateGridColumns(metrics, activity, layoutManager, adapter, activity.binding.recyclerFavoritos.width)
    }
}
