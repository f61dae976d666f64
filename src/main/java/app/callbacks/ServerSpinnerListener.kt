/*
 * Reacts to the server spinner on the channel player: position 0 selects automatic mode, and any
 * other position pins one stream. Each selection writes the chosen mode and stream index into the
 * shared Ref holders, updates the activity's server adapter and redraws it. playStream runs only
 * when the chosen stream differs from currentStreamIndex, so picking the entry already playing
 * does not restart playback.
 */
package app.callbacks

import android.view.View
import android.widget.AdapterView
import com.jalritra.plus.PlayerChannelActivity
import kotlin.jvm.internal.Ref

class ServerSpinnerListener(
    val mode: Ref.ObjectRef<String>,
    val index: Ref.IntRef,
    val activity: PlayerChannelActivity
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(
        parent: AdapterView<*>,
        view: View?,
        position: Int,
        id: Long
    ) {
        // Position 0 is the automatic choice; any other position picks stream `position - 1`.
        if (position == 0) {
            mode.element = "auto"
            index.element = 0
            val adapter = activity.serverAdapter!!
            adapter.viewSelection = 0
            adapter.useDropDownSelection = true
            // Auto mode always resets to stream 0, but it starts playback only if another stream
            // was current.
            if (activity.currentStreamIndex != 0) {
                activity.currentStreamIndex = 0
                // In auto mode the drop-down highlights entry 1, the first real stream, while the
                // closed view shows entry 0.
                adapter.dropDownSelection = 1
                adapter.notifyDataSetChanged()
                activity.playStream(0)
            } else {
                adapter.dropDownSelection = 1
                adapter.notifyDataSetChanged()
            }
        } else {
            mode.element = "manual"
            // Spinner entries are offset by the auto entry: position 3 selects stream index 2, and
            // viewSelection and dropDownSelection both become 3.
            index.element = position - 1
            val adapter = activity.serverAdapter!!
            adapter.viewSelection = position
            adapter.useDropDownSelection = false
            adapter.dropDownSelection = position
            adapter.notifyDataSetChanged()
            if (activity.currentStreamIndex != index.element) {
                activity.currentStreamIndex = index.element
                activity.playStream(index.element)
            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>) {
    }
}
