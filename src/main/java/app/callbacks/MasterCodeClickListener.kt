/*
 * Routes clicks on a master-code entry by kind: 0 opens the code, 1 toggles its enabled flag, and
 * any other value asks the admin to confirm deletion.
 */
package app.callbacks

import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jalritra.plus.AdminMasterCodesActivity

class MasterCodeClickListener(
    private val activity: AdminMasterCodesActivity,
    private val code: MasterCode,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> activity.openMasterCode(code)
            1 -> {
                val targetCode = code.code
                // The target state is the inverse of the current one. The listener gets only the
                // code string and that target, not the MasterCode itself.
                val targetEnabled = !code.enabled
                (activity.binding.d as SwipeRefreshLayout).isRefreshing = true
                AdminMasterCodesActivity.runTask(
                    AdminTokenSuccessListener(
                        activity, targetCode, targetEnabled,
                        kind = 0
                    )
                )
            }
            else -> {
                val codeToDelete = code.code
                // Nothing is deleted here. Only the positive button carries the code onward, and
                // Cancel simply closes the dialog.
                androidx.appcompat.app.AlertDialog.Builder(activity)
                    .setTitle("Excluir código")
                    .setMessage("Tem certeza que deseja excluir o código $codeToDelete? Esta ação não pode ser desfeita.")
                    .setPositiveButton(
                        "Excluir", DialogClickHandler(
                            0,activity,codeToDelete
                        ))
                    .setNegativeButton("Cancelar", null)
                    .show()
            }
        }
    }
}
