package com.jalritra.plus

import android.os.Bundle
import android.view.View
import android.widget.Toast
import app.base.BaseActivity
import app.callbacks.ReportsCallback
import app.callbacks.ReportsFailureListener2
import app.callbacks.SuccessDispatcher
import app.feed.ReportAdapter
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.jalritra.app.databinding.ActivityReportsBinding
import java.util.Locale

/**
 * Shows reports read from the single "reports/all" document; filtering and sorting run locally on
 * the reports list.
 */
class ReportsActivity : BaseActivity() {

    lateinit var binding: ActivityReportsBinding

    val adapter by lazy { ReportAdapter(this) }

    var reports: List<ReportEntry> = emptyList()

    val auth by lazy { FirebaseAuth.getInstance() }

    val firestore by lazy { FirebaseFirestore.getInstance() }

    /* ================= FILTERS ================= */

    fun applyFilters() {

        val type = (binding.spinnerReportType.selectedItem as? String)
            ?.lowercase(Locale.getDefault()) ?: "todos"

        val status = (binding.spinnerReportStatus.selectedItem as? String)
            ?.lowercase(Locale.getDefault()) ?: "todos"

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

        // Sort labels must match exactly; any unknown label falls through to newest-first.
        list = when (sort) {

            "A-Z" ->
                list.sortedBy {
                    it.title.lowercase()
                }

            "Z-A" ->
                list.sortedBy {
                    // Reversing the A-Z result puts titles that are equal after lowercasing in the
                    // reverse of their A-Z order.
                    it.title.lowercase()
                }.reversed()

            "Mais antigos" ->
                list.sortedBy {

                    // Reports without createdAt count as 0L, so they sort first here and last in
                    // newest-first.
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

        // Follows the filtered list, so the empty state also shows when filters exclude every
        // loaded report.
        binding.stateEmpty.visibility =
            if (list.isEmpty())
                View.VISIBLE
            else
                View.GONE
    }

    /* ================= DATA ================= */

    fun loadReports() {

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

        if (!loading)
            // Turning loading off also hides the error view, so an error shown before this call is
            // hidden again.
            binding.stateError.visibility = View.GONE
    }

    fun addReport(
        items: ArrayList<Any>,
        title: String,
        description: String
    ) {

        setLoading(true)

        val reportRef = firestore.collection("reports")
            .document("all")

        firestore.runTransaction { transaction ->
            transaction.update(reportRef, "reports", items, title, description)
            // The transaction yields no value; only completion reaches the listeners.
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

        // Without a signed-in user the screen closes before any read, because the user document is
        // keyed by uid.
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
