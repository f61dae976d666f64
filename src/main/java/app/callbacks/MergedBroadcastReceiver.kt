package app.callbacks

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.jalritra.plus.DetalhesSeriesActivity

/**
 * A merged BroadcastReceiver of the project. Kind 2: download progress on the series details screen redraws the episode rows.
 * Kind 3: connectivity change for the network type observer in [b], handled by BackgroundTask2 20.
 */
class MergedBroadcastReceiver(@JvmField val b: Any, @JvmField val kind: Int) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        when (kind) {
            2 -> (b as DetalhesSeriesActivity).episodeAdapter.notifyDataSetChanged()
            else -> BackgroundTask2(20, this, context).run()
        }
    }
}
