/*
 * Handles a Firestore document fetched for the channels screen. It parses the channelsData field
 * into the activity's allCanais, redraws the channel list with showChannels, and then stops the
 * pull-to-refresh indicator if it is still running. Both mode branches do the same work and differ
 * only in their log message. The result must be a DocumentSnapshot; anything else throws on the
 * cast.
 */
package app.callbacks

import android.util.Log
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.firebase.firestore.DocumentSnapshot
import com.jalritra.plus.CanaisActivity

class ChannelsLoadCallback(private val activity: CanaisActivity, private val mode: Int) : (Any?) -> Any? {
    override fun invoke(result: Any?): Any? {
        val snapshot = result as DocumentSnapshot
        when (mode) {
            0 -> {
                this.activity.allCanais = CanaisActivity.parseChannels(snapshot.get("channelsData"))
                Log.d("CanaisActivityLog", "Canais carregados: ${this.activity.allCanais.size}")
                this.activity.showChannels()
                val swipeRefresh = this.activity.binding.swipeRefreshLayout as SwipeRefreshLayout
                if (swipeRefresh.isRefreshing) {
                    swipeRefresh.setRefreshing(false)
                }
            }
            else -> {
                this.activity.allCanais = CanaisActivity.parseChannels(snapshot.get("channelsData"))
                Log.d("CanaisActivityLog", "Canais carregados (sem categorias): ${this.activity.allCanais.size}")
                this.activity.showChannels()
                val swipeRefresh = this.activity.binding.swipeRefreshLayout as SwipeRefreshLayout
                if (swipeRefresh.isRefreshing) {
                    swipeRefresh.setRefreshing(false)
                }
            }
        }
        // Unit is returned to satisfy the (Any?) -> Any? function type this class implements.
        return Unit
    }
}
