/*
 * Shows grouped user reports in a list, filters and sorts them by spinner choices, and writes
 * status changes back to Firestore. All reports live in the "data" array of the single document
 * reports/all. onCreate requires a signed-in user and then fetches that user's document. Every
 * Firestore result goes to a SuccessDispatcher wrapping a numbered ReportsCallback, or to a
 * numbered ReportsFailureListener2. applyFilters only reads the `reports` field, so that field
 * must be filled before the list can show anything.
 */
package com.jalritra.plus

import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity as BaseActivity
import app.callbacks.GroupedReport
import app.callbacks.ReportsCallback
import app.callbacks.ReportsFailureListener2
import app.callbacks.SuccessDispatcher
import app.feed.ReportAdapter
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.jalritra.app.databinding.ActivityReportsBinding
import java.util.Date
import java.util.Locale

/** A loaded report row: the reports of one title (or episode) grouped together. */
typealias ReportEntry = GroupedReport

// The filters and sorts below read these views of a group: its media type and status as the
// spinner labels name them, a title key, its creation time and how many reports it holds.
val ReportEntry.type: String
    get() = when (mediaType.lowercase()) { "movie" -> "filme"; "tv", "series" -> "s\u00e9rie"; else -> mediaType }
/**
 * A group whose reports all share one status shows that status; mixed statuses show "pendente".
 * For example, {"aberto"} gives "aberto" and {"a", "b"} gives "pendente". Underscores become
 * spaces, so a status label must use spaces to match.
 */
val ReportEntry.status: String
    get() = (if (uniqueStatuses.size == 1) uniqueStatuses.first() else "pendente").replace('_', ' ')
val ReportEntry.title: String
    get() = key
/**
 * A creation time of zero or less is treated as unknown and gives null. The sorts then rank it as
 * 0.
 */
val ReportEntry.createdAt: Timestamp?
    get() = if (sample.createdAt > 0L) Timestamp(Date(sample.createdAt)) else null
val ReportEntry.reportedByCount: Int
    get() = count

class ReportsActivity : BaseActivity() {

    lateinit var binding: ActivityReportsBinding

    /**
     * Created on first use, with a ReportsCallback numbered 3.
     */
    val adapter by lazy { ReportAdapter(ReportsCallback(this, 3)) }

    /**
     * The full unfiltered set of groups. applyFilters builds a new list from it each time and
     * never changes it.
     */
    var reports: List<ReportEntry> = emptyList()

    val auth by lazy { FirebaseAuth.getInstance() }

    val firestore by lazy { FirebaseFirestore.getInstance() }

    /* ================= FILTERS ================= */

    fun applyFilters() {

        val type = (binding.spinnerReportType.selectedItem as? String)
            ?.lowercase(Locale.getDefault()) ?: "todos"

        val status = (binding.spinnerReportStatus.selectedItem as? String)
            ?.lowercase(Locale.getDefault()) ?: "todos"

        // Sort labels are matched exactly and case-sensitively. Any other label falls to the
        // newest-first branch.
        val sort = binding.spinnerReportSort.selectedItem
            as? String ?: "Mais recentes"

        var list =
            reports.filter { entry ->

                (
                        type == "todos" ||
                                entry.type.lowercase() == type
                        ) &&
                        (
                                status == "todos" ||
                                        entry.status.lowercase() == status
                                )
            }

        list = when (sort) {

            "A-Z" ->
                list.sortedBy {
                    it.title.lowercase()
                }

            "Z-A" ->
                list.sortedBy {
                    // Z-A reverses the ascending result, so titles that tie also appear in reverse
                    // order.
                    it.title.lowercase()
                }.reversed()

            "Mais antigos" ->
                list.sortedBy {

                    // Groups without a time count as 0. They come first here and last in the
                    // default newest-first order.
                    it.createdAt
                        ?.toDate()
                        ?.time ?: 0L
                }

            "Mais reportados" ->
                list.sortedByDescending {
                    it.reportedByCount
                }

            else ->
                list.sortedByDescending {

                    it.createdAt
                        ?.toDate()
                        ?.time ?: 0L
                }
        }

        adapter.submitList(list)

        // The empty state follows the filtered list, so it shows when filters hide every group
        // even if `reports` is not empty.
        binding.stateEmpty.visibility =
            if (list.isEmpty())
                View.VISIBLE
            else
                View.GONE
    }

    /* ================= DATA ================= */

    fun loadReports() {

        // The success path is dispatched with code 6 and the failure path with code 0.
        setLoading(true)

        firestore.collection("reports")
            .document("all")
            .get()
            .addOnSuccessListener(
                SuccessDispatcher(ReportsCallback(this, 1), 6)
            )
            .addOnFailureListener(
                ReportsFailureListener2(this, 0)
            )
    }

    fun setLoading(loading: Boolean) {

        binding.swipeRefresh.isRefreshing = loading

        binding.progressBar.visibility =
            if (loading)
                View.VISIBLE
            else
                View.GONE

        // Turning loading off also hides the error view. An error view must therefore be shown
        // after calling setLoading(false), or it is cleared.
        if (!loading)
            binding.stateError.visibility = View.GONE
    }

    /**
     * Sets [status] (and [note] as adminNote, when given) on the reports whose ids are in [ids],
     * inside the "data" array of reports/all.
     */
    fun addReport(
        ids: List<String>,
        status: String,
        note: String?
    ) {

        setLoading(true)

        val reportRef = firestore.collection("reports")
            .document("all")

        // Reads and rewrites the whole "data" array in one transaction. Firestore may rerun this
        // block on contention, so the block only touches transaction state. A missing array is
        // written back as empty.
        firestore.runTransaction { transaction ->
            val data = (transaction.get(reportRef).get("data") as? List<*>).orEmpty()
            val updated = data.map { entry ->
                val map = entry as? Map<*, *>
                // Entries that are not maps, or whose id is not in ids, are kept unchanged.
                if (map != null && map["id"] in ids) {
                    // Edits a copy so the map read from the snapshot is not mutated.
                    HashMap<Any?, Any?>(map).apply {
                        put("status", status)
                        if (note != null) put("adminNote", note)
                    }
                } else entry
            }
            transaction.update(reportRef, "data", updated)
            // The transaction produces no value.
            null
        }
            .addOnSuccessListener(
                SuccessDispatcher(ReportsCallback(this, 2), 7)
            )
            .addOnFailureListener(
                ReportsFailureListener2(this, 1)
            )
    }

    /* ================= LIFECYCLE ================= */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding =
            ActivityReportsBinding.inflate(layoutInflater)

        setContentView(binding.root)

        title = "Reports"

        // Without a signed-in user the activity shows a toast and closes. The return stops
        // onCreate before any Firestore call.
        val uid =
            auth.currentUser?.uid
                ?: run {

                    Toast.makeText(
                        this,
                        "Não autenticado",
                        Toast.LENGTH_SHORT
                    ).show()

                    finish()

                    return
                }

        // Fetches the signed-in user's own document. The result is routed through ReportsCallback
        // code 0 on success and ReportsFailureListener2 code 2 on failure.
        firestore.collection("users")
            .document(uid)
            .get()
            .addOnSuccessListener(
                SuccessDispatcher(
                    ReportsCallback(this, 0), 8
                )
            )
            .addOnFailureListener(
                ReportsFailureListener2(this, 2)
            )
    }

    companion object {
        @JvmField
        val defaultValue = 0
    }
}
