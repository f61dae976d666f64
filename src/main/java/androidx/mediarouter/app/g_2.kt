package androidx.mediarouter.app

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import app.callbacks.BackgroundTask2
import com.jalritra.plus.DetalhesSeriesActivity

/**
 * A merged BroadcastReceiver of the project (kept under the name the shrinker gave it; not part of
 * MediaRouter). Kind 2: download progress on the series details screen redraws the episode rows.
 * Kind 3: connectivity change for the network type observer in [b], handled by BackgroundTask2 20.
 */
class g_2(@JvmField val b: Any, @JvmField val kind: Int) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        when (kind) {
            2 -> (b as DetalhesSeriesActivity).episodeAdapter.notifyDataSetChanged()
            else -> BackgroundTask2(20, this, context).run()
        }
    }
}
