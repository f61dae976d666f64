/*
 * Lists the reports the signed-in user filed, taken from the shared reports/all document. onCreate
 * builds the list with an observer that keeps the empty text in step with the adapter's item
 * count. loadReports then reads the document and passes it to a dispatcher that picks out this
 * user's entries. Read failures go to an error router. setLoading switches between the centre
 * progress view and the pull-to-refresh indicator, so only one of them shows at a time.
 */
package com.jalritra.plus

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.ads.CallbackDispatcher
import app.callbacks.ErrorRouter
import app.feed.ReportAdapter2

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.jalritra.app.R

/**
 * The problems the signed-in user reported (reports/all, own entries), newest first, with the
 * status and the admin's note.
 */
class MyReportsActivity : AppCompatActivity() {

    lateinit var adapter: ReportAdapter2
    private lateinit var recycler: RecyclerView
    private lateinit var swipe: SwipeRefreshLayout
    private lateinit var progress: View
    private lateinit var emptyText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_reports)
        supportActionBar?.title = "Meus reportes"

        recycler = findViewById(R.id.recyclerReports)
        swipe = findViewById(R.id.swipeRefresh)
        progress = findViewById(R.id.progress)
        emptyText = findViewById(R.id.textEmpty)

        adapter = ReportAdapter2()
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter
        // The empty text follows the list the adapter ends up with.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = updateEmpty()
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) = updateEmpty()
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) = updateEmpty()
        })
        swipe.setOnRefreshListener { loadReports() }
        loadReports()
    }

    /** Reads reports/all; CallbackDispatcher kind 18 keeps this user's reports. */
    fun loadReports() {
        // There is no sign-in check here: a null uid is passed to the dispatcher as it is.
        val uid = FirebaseAuth.getInstance().currentUser?.uid
        setLoading(true)
        val onLoaded = CallbackDispatcher(18, this, uid)
        // One read returns every user's reports, because they share a single document.
        FirebaseFirestore.getInstance().collection("reports").document("all").get()
            .addOnSuccessListener { doc -> onLoaded.invoke(doc) }
            .addOnFailureListener(ErrorRouter(this, 7))
    }

    fun setLoading(loading: Boolean) {
        // Example: when a pull-to-refresh starts a load, the centre progress view stays hidden
        // because the swipe indicator already shows. Ending a load hides both.
        progress.visibility = if (loading && !swipe.isRefreshing) View.VISIBLE else View.GONE
        if (!loading) swipe.isRefreshing = false
    }

    fun toggleLoading(loading: Boolean) = setLoading(loading)

    private fun updateEmpty() {
        // Reads the adapter's current count, so it holds whichever list was set most recently.
        emptyText.visibility = if (adapter.itemCount == 0) View.VISIBLE else View.GONE
    }

    companion object {
        const val DEFAULT_INT: Int = 0
    }
}
