/*
 * Firestore snapshot callback for UngroupedReportsActivity with two modes. Mode 0 reads a user
 * document, lets only role admin continue, takes mediaType and contentId from the launching
 * intent, wires the list and refresh, then calls loadReports. Any other mode reads the reports
 * document, shows the entries matching that mediaType and contentId, then clears the loading
 * state.
 */
package app.callbacks

import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.firebase.firestore.DocumentSnapshot
import com.jalritra.plus.UngroupedReportsActivity

class UngroupedReportsLoader(
    private val activity: UngroupedReportsActivity,
    private val mode: Int
) : (Any?) -> Unit {
    override fun invoke(snapshot: Any?) {
        // Mode 0 checks the admin role and sets up the list
        if (mode == 0) {
            val doc = snapshot as DocumentSnapshot
            // A missing data map or role counts as user, so access is denied.
            val role = (doc["data"] as? Map<*, *>)?.get("role") as? String ?: "user"
            if (role != "admin") {
                Toast.makeText(activity, "Acesso negado", Toast.LENGTH_SHORT).show()
                activity.finish()
                return
            }

            activity.mediaType = activity.intent.getStringExtra("mediaType")
            // -1 is the default for an absent extra and becomes null, so a missing contentId fails
            // the check below.
            val id = activity.intent.getLongExtra("contentId", -1L)
            activity.contentId = if (id == -1L) null else id
            if (activity.mediaType.isNullOrBlank() || activity.contentId == null) {
                Toast.makeText(activity, "Parâmetros inválidos", Toast.LENGTH_SHORT).show()
                activity.finish()
                return
            }

            activity.binding.rvReports.layoutManager = LinearLayoutManager(activity)
            activity.binding.rvReports.adapter = activity.adapter
            activity.binding.swipeRefresh.setOnRefreshListener(ActivityActionListener(activity, 13))
            activity.loadReports()
            return
        }
        // Entries that are not maps or lack a String id are dropped; other missing fields get
        // defaults, such as status pendente and contentId 0.
        val reports = ((snapshot as DocumentSnapshot)["data"] as? List<*>).orEmpty()
            .mapNotNull { item ->
                val entry = item as? Map<*, *> ?: return@mapNotNull null
                try {
                    Report(
                        id = entry["id"] as? String ?: return@mapNotNull null,
                        tipo = entry["tipo"] as? String ?: "",
                        mediaType = entry["mediaType"] as? String ?: "",
                        contentId = (entry["contentId"] as? Number)?.toLong() ?: 0L,
                        descricao = entry["descricao"] as? String ?: "",
                        reporterId = entry["reporterId"] as? String ?: "",
                        createdAt = (entry["createdAt"] as? Number)?.toLong() ?: 0L,
                        status = entry["status"] as? String ?: "pendente",
                        adminNote = entry["adminNote"] as? String,
                        null,
                        null
                    )
                } catch (_: Exception) {
                    null
                }
            }
            .filter { report -> report.mediaType.equals(activity.mediaType, ignoreCase = true) && report.contentId == activity.contentId }

        activity.adapter.submitList(
            reports.sortedWith(ItemComparator(24))
        )
        activity.setLoading(false)
    }
}
