/*
 * Runnable that reports the result of an HTTP request about master codes back to
 * AdminMasterCodesActivity, with kind choosing the variant. Every variant first stops the
 * pull-to-refresh spinner. It then either shows an error toast built from the response status code
 * and errorPrefix, or reacts to success. The reload, delete and save variants call loadCodes on
 * success so the list matches the server, and the delete and save variants also show a short
 * confirmation first. kind 1 shows the error toast whatever the response status is.
 */
package app.callbacks

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.util.AppHelpers
import com.jalritra.plus.AdminMasterCodesActivity
import okhttp3.Response

/**
 * Shows the result of a master code request. kind=0: reloads on success; kind=1: always an
 * error; kind=2: deletion; otherwise: save.
 */
class AdminCodesResultTask(
    private val activity: AdminMasterCodesActivity,
    private val res: Response,
    private val errorPrefix: String,
    private val kind: Int,
) : Runnable {
    override fun run() {
        // Each branch reads the same fields and only the success handling differs. Any kind other
        // than 0, 1 or 2 falls into the save branch, so a new kind needs its own branch.
        when (kind) {
            0 -> {
                val act = activity
                val b = act.binding
                (b.d as SwipeRefreshLayout).setRefreshing(false)
                val r = res
                if (!r.isSuccessful) {
                    val err = errorPrefix
                    android.widget.Toast.makeText(
                            act,
                            AppHelpers.concatWithSeparators(r.code, "Erro ", ": ", err),
                            android.widget.Toast.LENGTH_LONG,
                        )
                        .show()
                } else {
                    act.loadCodes()
                }
            }
            // This branch has no isSuccessful check, so even a 2xx response produces the error
            // toast.
            1 -> {
                val act = activity
                val b = act.binding
                (b.d as SwipeRefreshLayout).setRefreshing(false)
                val err = errorPrefix
                val r = res
                android.widget.Toast.makeText(
                        act,
                        AppHelpers.concatWithSeparators(r.code, "Erro ", ": ", err),
                        android.widget.Toast.LENGTH_LONG,
                    )
                    .show()
            }
            2 -> {
                val act = activity
                val b = act.binding
                (b.d as SwipeRefreshLayout).setRefreshing(false)
                val r = res
                if (r.isSuccessful) {
                    android.widget.Toast.makeText(act, "Código excluído", android.widget.Toast.LENGTH_SHORT).show()
                    act.loadCodes()
                } else {
                    val err = errorPrefix
                    android.widget.Toast.makeText(
                            act,
                            AppHelpers.concatWithSeparators(r.code, "Erro ", ": ", err),
                            android.widget.Toast.LENGTH_LONG,
                        )
                        .show()
                }
            }
            else -> {
                val act = activity
                val b = act.binding
                (b.d as SwipeRefreshLayout).setRefreshing(false)
                val r = res
                if (r.isSuccessful) {
                    android.widget.Toast.makeText(act, "Salvo com sucesso", android.widget.Toast.LENGTH_SHORT)
                        .show()
                    act.loadCodes()
                } else {
                    val err = errorPrefix
                    android.widget.Toast.makeText(
                            act,
                            AppHelpers.concatWithSeparators(r.code, "Erro ", ": ", err),
                            android.widget.Toast.LENGTH_LONG,
                        )
                        .show()
                }
            }
        }
    }
}
