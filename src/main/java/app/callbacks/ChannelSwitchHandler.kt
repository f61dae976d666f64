/*
 * Handles a request to switch the player to a channel index. The index is clamped into the channel
 * list, picking the current channel again only closes the channels panel if it is open, and any
 * other channel with stream URLs is played through a ChannelZapAction. Unless immediate is set,
 * playing waits behind an interstitial and then runs through DispatchingInvoker. The Ref holders
 * are state shared with the activity and passed on to the action.
 */
package app.callbacks

import android.view.View
import com.jalritra.plus.tv.ZappingChannelsAdapter
import androidx.constraintlayout.widget.Guideline
import androidx.recyclerview.widget.RecyclerView
import app.ads2.InterstitialAdManager
import com.jalritra.plus.PlayerChannelActivity
import com.jalritra.plus.model.Channel
import kotlin.jvm.internal.Ref

class ChannelSwitchHandler(
    private val channelRef: Ref.ObjectRef<List<Channel>>,
    private val indexRef: Ref.IntRef,
    private val flagRef: Ref.BooleanRef,
    private val immediate: Boolean,
    private val activity: PlayerChannelActivity,
    private val recyclerView: RecyclerView,
    private val overlayView: View,
    private val guideline: Guideline,
    private val pageRef: Ref.ObjectRef<ZappingChannelsAdapter?>,
    private val selectedRef: Ref.ObjectRef<String?>
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        val newIndex = value as Int
        // Clamps to 0..size-1, with the upper bound kept at least 0. For example, index 5 on 3
        // channels gives 2. On an empty list any index gives 0, where getOrNull then yields null.
        val idx0 = newIndex.coerceIn(0, ((channelRef.element as List<*>).size - 1).coerceAtLeast(0))
        val ch = (channelRef.element as List<*>).getOrNull(idx0) as Channel?
        if (idx0 == indexRef.element) {
            if (flagRef.element) {
                PlayerChannelActivity.setChannelsPanelVisible(
                    flagRef,
                    recyclerView,
                    overlayView,
                    guideline,
                    false
                )
            }
            return
        }
        // A null lookup, or a channel with no stream URLs, is ignored without feedback.
        if (ch != null && ch.streamUrls.isNotEmpty()) {
            val playAction = ChannelZapAction(activity, ch, pageRef, idx0, indexRef, selectedRef)
            if (immediate) {
                playAction.invoke()
            } else {
                // Gate the switch behind an interstitial; play directly if that fails
                try {
                    InterstitialAdManager.getInstance(activity).gatePlay(activity, false) { DispatchingInvoker(playAction, 12).invoke() }
                } catch (e: Throwable) {
                    playAction.invoke()
                }
            }
        }
    }
}
