/*
 * Handles results for the reports admin screen, with one branch per kind. Kind 0 checks the role
 * read from a user document, and only for an admin does it wire up the list, refresh, button and
 * three filter spinners before the first loadReports call. Kind 1 turns the report document's data
 * list into GroupedReport rows stored on the activity. Kind 2 confirms a status change and reloads
 * the reports. Any other kind opens a status picker for one grouped report.
 */
package app.callbacks

import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.firebase.firestore.DocumentSnapshot
import com.jalritra.plus.ReportsActivity

class ReportsCallback(val activity: ReportsActivity, val kind: Int) : (Any?) -> Unit {
    override fun invoke(p1: Any?) {
        when (kind) {
            0 -> {
                // Only admins may open the reports screen
                val data = (p1 as DocumentSnapshot).get("data") as? Map<*, *>
                val role = data?.get("role") as? String
                // A missing data map or role falls back to user, so anything but an explicit admin
                // role is refused and the screen closes.
                if ((role ?: "user") != "admin") {
                    Toast.makeText(activity, "Acesso negado", Toast.LENGTH_SHORT).show()
                    activity.finish()
                } else {
                    (activity.binding.recyclerReports as RecyclerView).layoutManager = LinearLayoutManager(activity)
                    (activity.binding.recyclerReports as RecyclerView).adapter = activity.adapter
                    (activity.binding.swipeRefresh as SwipeRefreshLayout).setOnRefreshListener(ActivityListener(activity, 11))
                    (activity.binding.button as Button).setOnClickListener(MergedClickListener(activity, 9))
                    val typeOptions = listOf("Todos", "Filme", "S\u00e9rie")
                    (activity.binding.spinnerReportType as Spinner).adapter = ArrayAdapter(activity, android.R.layout.simple_spinner_item, typeOptions).apply { setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }
                    val statusOptions = listOf("Todos", "Pendente", "Em andamento", "Resolvido")
                    (activity.binding.spinnerReportStatus as Spinner).adapter = ArrayAdapter(activity, android.R.layout.simple_spinner_item, statusOptions).apply { setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }
                    val sortOptions = listOf("Mais recentes", "Mais antigos", "A-Z", "Z-A", "Mais reportados")
                    (activity.binding.spinnerReportSort as Spinner).adapter = ArrayAdapter(activity, android.R.layout.simple_spinner_item, sortOptions).apply { setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item) }
                    // One listener instance serves all three spinners, so a change on any of them
                    // goes through the same handler.
                    val listener = SpinnerSelectionListener(activity, 2)
                    (activity.binding.spinnerReportType as Spinner).onItemSelectedListener = listener
                    (activity.binding.spinnerReportStatus as Spinner).onItemSelectedListener = listener
                    (activity.binding.spinnerReportSort as Spinner).onItemSelectedListener = listener
                    // Loading starts only after all adapters and listeners are in place.
                    activity.loadReports()
                }
            }
            1 -> {
                val entries = (p1 as DocumentSnapshot).get("data") as? List<*>
                // Entries that are not maps, that lack a string id, or that throw while casting
                // are dropped. Other missing fields get defaults such as an empty string, 0 or
                // pendente.
                val reports = entries?.mapNotNull { it as? Map<*, *> }?.mapNotNull { v ->
                    try {
                        val id = v["id"] as? String
                        if (id == null) {
                            null
                        } else {
                            Report(
                                id = id,
                                tipo = v["tipo"] as? String ?: "",
                                mediaType = v["mediaType"] as? String ?: "",
                                contentId = (v["contentId"] as? Number)?.toLong() ?: 0L,
                                descricao = v["descricao"] as? String ?: "",
                                reporterId = v["reporterId"] as? String ?: "",
                                createdAt = (v["createdAt"] as? Number)?.toLong() ?: 0L,
                                status = v["status"] as? String ?: "pendente",
                                adminNote = v["adminNote"] as? String,
                                season = (v["season"] as? Number)?.toInt(),
                                episode = (v["episode"] as? Number)?.toInt()
                            )
                        }
                    } catch (e: Exception) {
                        null
                    }
                } ?: emptyList()
                // Reports on the same title (and, for series, the same episode) are grouped together
                val grouped = reports.groupBy {
                    // Keys use the lower-cased media type. For example, TV with contentId 42,
                    // season 1 and episode 3 gives tv_42_s1_e3, and movie 42 gives movie_42. A tv
                    // report without a season or episode joins the title-wide group tv_42.
                    val mediaType = it.mediaType.lowercase()
                    if (mediaType == "tv" && it.season != null && it.episode != null) {
                        "${mediaType}_${it.contentId}_s${it.season}_e${it.episode}"
                    } else {
                        "${mediaType}_${it.contentId}"
                    }
                }.map { (key, group) ->
                    // Prefer the latest report with an admin note, otherwise the oldest one
                    val representative = group.lastOrNull { !it.adminNote.isNullOrBlank() }
                        ?: group.minByOrNull { it.createdAt }
                        ?: group.last()
                    // Each row carries the group key, the representative's media type and content
                    // id, the report count, the distinct statuses, the representative report and
                    // every member id.
                    GroupedReport(key, representative.mediaType, representative.contentId, group.size, group.map { it.status }.toSet(), representative, group.map { it.id })
                }
                // Stored before applyFilters runs. The empty-state label below tests this
                // unfiltered grouped list, not a filtered result.
                activity.reports = grouped
                activity.applyFilters()
                activity.setLoading(false)
                (activity.binding.stateEmpty as TextView).visibility = if (activity.reports.isEmpty()) View.VISIBLE else View.GONE
            }
            2 -> {
                Toast.makeText(activity, "Status atualizado", Toast.LENGTH_SHORT).show()
                activity.loadReports()
            }
            else -> {
                val grouped = p1 as GroupedReport
                val statuses = listOf("pendente", "em_andamento", "resolvido")
                // The preselected choice is the group's status only when all its reports agree. A
                // set of {resolvido} checks index 2. A mix such as {pendente, resolvido} checks
                // pendente. A status outside the three options falls back to index 0.
                val current = if (grouped.uniqueStatuses.size == 1) grouped.uniqueStatuses.first() else "pendente"
                val index = statuses.indexOf(current)
                val checked = if (index >= 0) index else 0
                // Cancel only closes the dialog. Picking an item goes to the DialogChoiceListener
                // together with the status list and this group.
                AlertDialog.Builder(activity).setTitle("Alterar status")
                    .setSingleChoiceItems(ArrayAdapter(activity, android.R.layout.simple_list_item_single_choice, statuses), checked, DialogChoiceListener(statuses, 11, activity, grouped))
                    .setNegativeButton("Cancelar", null)
                    .show()
            }
        }
    }
}
