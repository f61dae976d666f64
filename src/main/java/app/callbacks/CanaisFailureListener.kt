/*
 * Handles failed Play services tasks for the channels screen, choosing the reaction by kind. Kinds
 * 0 and 1 fall back to an empty channel list, call refreshList and stop the pull-to-refresh
 * spinner; they differ only in log level. Any other kind reports a failed preference save with a
 * short toast.
 */
package app.callbacks

import android.util.Log
import android.widget.Toast
import com.google.android.gms.tasks.OnFailureListener
import com.jalritra.plus.CanaisActivity

class CanaisFailureListener(private val activity: CanaisActivity, private val kind: Int) : OnFailureListener {
    override fun onFailure(e: Exception) {
        when (kind) {
            0 -> {
                Log.w("CanaisActivityLog", "Falha ao carregar 'channels'. Usando lista vazia")
                activity.channels = emptyList()
                activity.refreshList()
                if (activity.binding.swipeRefresh.isRefreshing) activity.binding.swipeRefresh.isRefreshing = false
            }
            1 -> {
                Log.e("CanaisActivityLog", "Falha ao carregar 'channels'. Usando lista vazia")
                activity.channels = emptyList()
                activity.refreshList()
                if (activity.binding.swipeRefresh.isRefreshing) activity.binding.swipeRefresh.isRefreshing = false
            }
            // Kind 2 and the default branch show the same toast, and only the debug log tells the
            // mobile+tv save apart from the mobile-only one.
            2 -> {
                Log.d("CanaisActivityLog", "adult gate: failed to save preference (mobile+tv)")
                Toast.makeText(activity, "Falha ao salvar preferência", Toast.LENGTH_SHORT).show()
            }
            else -> {
                Log.d("CanaisActivityLog", "adult gate: failed to save preference (mobile-only)")
                Toast.makeText(activity, "Falha ao salvar preferência", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
