/*
 * Runnable that reports a failed admin-token fetch on the AdminMasterCodesActivity screen. Every
 * kind value, unknown ones included, runs the same steps, so kind never changes the outcome.
 */
package app.callbacks

import android.widget.Toast
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jalritra.plus.AdminMasterCodesActivity

/**
 * Para o indicador de atualização e avisa que o token admin não foi obtido.
 */
class AdminTokenErrorHandler(
    val activity: AdminMasterCodesActivity,
    val kind: Int
) : Runnable {
    override fun run() {
        // Each branch casts binding.d to SwipeRefreshLayout, and the cast throws
        // ClassCastException if binding.d is any other type.
        when (kind) {
            0 -> {
                (activity.binding.d as SwipeRefreshLayout).isRefreshing = false
                // Because run changes a view and shows a Toast, it must be called on the main
                // thread.
                Toast.makeText(activity, "Falha ao obter token admin", Toast.LENGTH_LONG).show()
            }
            1 -> {
                (activity.binding.d as SwipeRefreshLayout).isRefreshing = false
                Toast.makeText(activity, "Falha ao obter token admin", Toast.LENGTH_LONG).show()
            }
            2 -> {
                (activity.binding.d as SwipeRefreshLayout).isRefreshing = false
                Toast.makeText(activity, "Falha ao obter token admin", Toast.LENGTH_LONG).show()
            }
            else -> {
                (activity.binding.d as SwipeRefreshLayout).isRefreshing = false
                Toast.makeText(activity, "Falha ao obter token admin", Toast.LENGTH_LONG).show()
            }
        }
    }
}
