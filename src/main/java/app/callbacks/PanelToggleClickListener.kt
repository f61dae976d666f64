package app.callbacks

import android.view.View
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.RecyclerView
import com.jalritra.plus.PlayerChannelActivity
import kotlin.jvm.internal.Ref

/**
 * Click listener that toggles or hides the channel list panel of the player
 */
class PanelToggleClickListener(
    val expandedRef: Ref.BooleanRef,
    val recyclerView: RecyclerView,
    val panel: View,
    val guideline: Guideline,
    val mode: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (mode) {
            // Clicks while the panel is hidden do nothing, so repeated clicks never re-show it.
            1 -> {
                // Hide the panel only if it is currently visible
                if (expandedRef.element) {
                    PlayerChannelActivity.setChannelsPanelVisible(
                        expandedRef,
                        recyclerView,
                        panel,
                        guideline,
                        false,
                    )
                }
            }
            0 -> {
                // Toggle the visibility of the channels panel
                PlayerChannelActivity.setChannelsPanelVisible(
                    expandedRef,
                    recyclerView,
                    panel,
                    guideline,
                    !expandedRef.element,
                )
            }
            else -> {
                // Hide the panel only if it is currently visible
                if (expandedRef.element) {
                    PlayerChannelActivity.setChannelsPanelVisible(
                        expandedRef,
                        recyclerView,
                        panel,
                        guideline,
                        false,
                    )
                }
            }
        }
    }
}
