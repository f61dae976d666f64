/*
 * Handles a tap on one category chip in the channel player. It narrows the channel list to that
 * category and keeps the current channel highlighted when it is still in the list, falling back to
 * the first entry otherwise. It then hands the list and position to the zapping adapter and
 * scrolls the recycler there. All shared state sits in Kotlin Ref boxes, so every write here is
 * seen by anything else holding the same boxes, including
 * PlayerChannelActivity.buildCategoryChips, which receives them all at the end.
 */
package app.callbacks

import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.jalritra.plus.PlayerChannelActivity
import com.jalritra.plus.model.Channel
import com.jalritra.plus.tv.ZappingChannelsAdapter
import kotlin.jvm.internal.Ref

class ChannelCategoryClickListener(
    private val selectedIndexRef: Ref.IntRef,
    private val index: Int,
    private val filteredRef: Ref.ObjectRef<List<Channel>>,
    private val category: String,
    private val channels: List<Channel>,
    private val selectedRef: Ref.IntRef,
    private val adapterRef: Ref.ObjectRef<ZappingChannelsAdapter?>,
    private val recycler: RecyclerView,
    private val channelIdRef: Ref.ObjectRef<String?>,
    private val container: LinearLayout,
    private val tempList: ArrayList<String>,
    private val activity: PlayerChannelActivity
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Records which chip was tapped, by its position in the chip row.
        selectedIndexRef.element = index
        filteredRef.element = if (category == "Todos") channels else channels.filter { channel -> channel.categoryName == category }
        val list = filteredRef.element as List<Channel>
        // indexOfFirst gives -1 when the current channel id is absent, which takeIf turns into
        // null and then 0; e.g. current id in third place gives 2, an id filtered out gives 0.
        selectedRef.element = list.indexOfFirst { channel -> channel.id == channelIdRef.element }.takeIf { value -> value >= 0 } ?: 0
        if (selectedRef.element < 0 || selectedRef.element >= (filteredRef.element as List<Channel>).size) {
            selectedRef.element = 0
        }
        (adapterRef.element as? ZappingChannelsAdapter)?.submit(filteredRef.element as List<Channel>)
        (adapterRef.element as? ZappingChannelsAdapter)?.setSelectedIndex(selectedRef.element)
        // Any exception thrown while scrolling is swallowed by runCatching, so the chip row below
        // is still rebuilt.
        runCatching { recycler.scrollToPosition(selectedRef.element) }
        PlayerChannelActivity.buildCategoryChips(container, tempList, activity, selectedIndexRef, filteredRef, channels, selectedRef, adapterRef, recycler, channelIdRef)
    }
}
