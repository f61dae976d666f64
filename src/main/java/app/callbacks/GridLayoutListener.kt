/*
 * Waits until the owner's RecyclerView has a real width, then passes that width to the activity's
 * updateSpanCount and unregisters itself, so the grid is adjusted once. mode decides whether owner
 * is treated as FilmesActivity or SeriesActivity.
 */
package app.callbacks

import android.util.DisplayMetrics
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.GridLayoutManager
import com.jalritra.plus.FilmesActivity
import com.jalritra.plus.SeriesActivity

/**
 * Ajusta a grade assim que a lista ganha largura e então deixa de ouvir o layout.
 * mode 0 = FilmesActivity; outro valor = SeriesActivity.
 */
class GridLayoutListener(
    val mode: Int,
    val metrics: DisplayMetrics,
    val layoutManager: GridLayoutManager,
    val owner: androidx.appcompat.app.AppCompatActivity,
) : ViewTreeObserver.OnGlobalLayoutListener {
    public override fun onGlobalLayout() {
        when (mode) {
            0 -> {
                val activity = owner as FilmesActivity
                val binding = activity.binding
                // Layout passes that run before the view is measured report a width of 0;
                // returning here keeps the listener registered so a later pass can try again.
                if (binding.recyclerView.width <= 0) return
                // The listener is removed before the update, so a layout pass set off by the span
                // change does not run this again.
                activity.binding.recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val rv = activity.binding.recyclerView
                val availableWidth = rv.width
                FilmesActivity.updateSpanCount(metrics, activity, layoutManager, availableWidth)
            }
            else -> {
                val activity = owner as SeriesActivity
                val binding = activity.binding
                if (binding.recyclerView.width <= 0) return
                activity.binding.recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val rv = activity.binding.recyclerView
                val availableWidth = rv.width
                SeriesActivity.updateSpanCount(metrics, activity, layoutManager, availableWidth)
            }
        }
    }
}
