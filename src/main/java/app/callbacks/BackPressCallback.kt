/*
 * Splits Back on the channel player screen into two steps. While the panel flag is false, Back
 * calls setChannelsPanelVisible with true and stays on the screen. Once the flag is true, Back
 * goes through.
 */
package app.callbacks

import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.RecyclerView
import com.jalritra.plus.PlayerChannelActivity
import kotlin.jvm.internal.Ref

class BackPressCallback(
    private val panelState: Ref.BooleanRef,
    private val activity: PlayerChannelActivity,
    private val channelList: RecyclerView?,
    private val panelView: View?,
    private val guideline: Guideline?,
) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        if (!panelState.element) {
            PlayerChannelActivity.setChannelsPanelVisible(
                panelState,
                channelList!!,
                panelView!!,
                guideline!!,
                true,
            )
        } else {
            // Disabling first keeps the re-dispatched press from returning to this callback.
            isEnabled = false
            activity.onBackPressedDispatcher.onBackPressed()
        }
    }
}
