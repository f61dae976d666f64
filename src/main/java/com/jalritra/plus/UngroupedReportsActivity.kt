/*
 * Screen listing reports about one content item, with a pull-to-refresh indicator and a progress
 * bar that always change together. onCreate inflates the layout and checks by hand that four views
 * exist, throwing with the missing view's resource name if one is absent. It then requires a
 * signed-in user and reads that user's document, sending success to UngroupedReportsLoader in mode
 * 0 and failure to ReportsFailureListener. loadReports reads the reports/all document and routes
 * its result the same way in mode 1. setLoading reads the lateinit binding, so it must not run
 * before onCreate assigns it.
 */
package com.jalritra.plus

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.appcompat.app.AppCompatActivity as BaseActivity
import app.callbacks.ReportsFailureListener
import app.callbacks.SuccessDispatcher
import app.callbacks.UngroupedReportsLoader
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.jalritra.app.R
import app.chips.ReportsBinding
import app.feed.ReportAdapter2
import views.TextReaders

class UngroupedReportsActivity : BaseActivity() {
    var lastReportTime: Long? = null
    var uid: String? = null

    lateinit var binding: ReportsBinding

    /** The content whose reports are listed, from the "mediaType" and "contentId" extras. */
    var mediaType: String? = null
    var contentId: Long? = null
    val adapter = ReportAdapter2()

    val firestore: FirebaseFirestore by lazy { FirebaseFirestore.getInstance() }
    /**
     * getInstance() returns the default Firestore instance, so both lazy properties end up
     * referring to the same object.
     */
    val usersFirestore: FirebaseFirestore by lazy { FirebaseFirestore.getInstance() }

    companion object { const val INIT_FLAGS = 0 }

    fun setLoading(loading: Boolean) {
        (binding.swipeRefresh as SwipeRefreshLayout).isRefreshing = loading
        (binding.progressBar as ProgressBar).visibility = if (loading) View.VISIBLE else View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Binds the layout's views by hand, reporting the first one that is missing.
        val view = layoutInflater.inflate(R.layout.activity_ungrouped_reports, null, false)
        // missingId is moved forward before each lookup, so if recyclerReports is absent, for
        // example, it still holds R.id.recyclerReports when control reaches the throw.
        var missingId = R.id.progressBar
        val progressBar = TextReaders.findChildViewById(view, R.id.progressBar) as ProgressBar?
        if (progressBar != null) {
            missingId = R.id.recyclerReports
            val recyclerReports = TextReaders.findChildViewById(view, R.id.recyclerReports) as RecyclerView?
            if (recyclerReports != null) {
                missingId = R.id.swipeRefresh
                val swipeRefresh = TextReaders.findChildViewById(view, R.id.swipeRefresh) as SwipeRefreshLayout?
                if (swipeRefresh != null) {
                    missingId = R.id.textHeader
                    // The header only has to exist; it is not kept in the binding.
                    if ((TextReaders.findChildViewById(view, R.id.textHeader) as TextView?) != null) {
                        val root = view as ConstraintLayout
                        binding = ReportsBinding(root, progressBar, recyclerReports, swipeRefresh)
                        setContentView(root)
                        title = "Reports do conteúdo"
                        val userId = FirebaseAuth.getInstance().currentUser?.uid
                        if (userId == null) {
                            Toast.makeText(this, "Não autenticado", Toast.LENGTH_SHORT).show()
                            finish()
                            // Returning here also lets userId be treated as non-null in the query
                            // below.
                            return
                        }
                        firestore.collection("users")
                            .document(userId)
                            .get()
                            .addOnSuccessListener(SuccessDispatcher(UngroupedReportsLoader(this, 0), 11))
                            .addOnFailureListener(ReportsFailureListener(this, 0))
                        // Without this return the successful path would fall through to the throw.
                        return
                    }
                }
            }
        }
        val resourceName = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    fun loadReports() {
        setLoading(true)
        // All reports come from one fixed document rather than a query, so each refresh fetches
        // that whole document.
        val docRef = firestore.collection("reports").document("all")
        docRef.get()
            .addOnSuccessListener(SuccessDispatcher(UngroupedReportsLoader(this, 1), 12))
            .addOnFailureListener(ReportsFailureListener(this, 1))
    }

}
