/*
 * Shows the signed-in user's content requests, which all live in the one shared pedidos/all
 * Firestore document, and lets the user add, filter, boost and delete them. onCreate wires the
 * views, starts the premium check and the first load. loadOrders reads the document and hands the
 * task to a completion handler, which leads through renderOrders into applyFilters. applyFilters
 * is the one place that pushes a filtered, sorted list into the adapter. New requests go from a
 * title dialog through a search-results dialog. A boost rewrites the document's whole data array
 * inside a Firestore transaction.
 */
package com.jalritra.plus

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.ads2.AdsManager
import app.callbacks.ContentItemClickListener
import app.callbacks.DialogConfirmListener
import app.callbacks.MyOrdersAdapter
import app.callbacks.MyOrdersActionCallback
import app.callbacks.PromoteOrderCallback
import app.callbacks.SearchItem
import app.callbacks.TaskCompletionHandler
import app.feed.BoostRequest
import app.feed.OrderAdapter

import com.google.android.gms.tasks.Task
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.jalritra.app.R

import java.util.Locale

/**
 * The signed-in user's content requests (pedidos/all, own entries only): new request from a TMDB
 * search, status filter, boost (after a rewarded ad unless the user is premium) and delete while
 * still pending.
 */
class MyOrdersActivity : AppCompatActivity() {

    /**
     * Exposed as a Lazy, so the FirebaseAuth instance is only fetched on first use. Each method
     * reads auth.value.currentUser at call time, so the sign-in state is checked fresh on every
     * call.
     */
    val auth: Lazy<FirebaseAuth> = lazy { FirebaseAuth.getInstance() }
    private val db: FirebaseFirestore by lazy { FirebaseFirestore.getInstance() }

    lateinit var adapter: OrderAdapter
    lateinit var recycler: RecyclerView
    lateinit var swipe: SwipeRefreshLayout
    lateinit var progress: View
    private lateinit var statusSpinner: Spinner
    private lateinit var emptyText: TextView

    /** Own orders from the last load, before the status filter. */
    var orders: List<BoostRequest> = emptyList()
    /** True when no rewarded ad is needed before a boost (premium users). */
    var rewardReady: Boolean = false
    lateinit var rewardedManager: AdsManager

    /**
     * Returns the same lazily created instance as db, for code that can't reach the private field.
     */
    fun firestore(): FirebaseFirestore = db

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_orders)
        supportActionBar?.title = "Meus pedidos"

        // Fetches the shared ad manager and preloads it once, when the screen is created.
        rewardedManager = AdsManager.getInstance(this)
        rewardedManager.preload()

        recycler = findViewById(R.id.recyclerOrders)
        swipe = findViewById(R.id.swipeRefresh)
        progress = findViewById(R.id.progress)
        statusSpinner = findViewById(R.id.spinnerStatus)
        emptyText = findViewById(R.id.textEmpty)

        // Both callbacks are given this activity and differ only in the numeric kind, 2 or 3.
        adapter = OrderAdapter(MyOrdersActionCallback(this, 2), MyOrdersActionCallback(this, 3))
        recycler.layoutManager = LinearLayoutManager(this)
        recycler.adapter = adapter

        // Spinner positions 0 to 3 map to these labels. applyFilters turns positions 1 to 3 into
        // lower-case status strings, so reordering this list means changing that when as well.
        statusSpinner.adapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            listOf("Todos", "Pendente", "Adicionado", "Negado")
        )
        // Every selection reruns applyFilters over the orders already loaded, with no new read.
        statusSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) = applyFilters()
            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
        // Pull-to-refresh does a full reload of the shared document.
        swipe.setOnRefreshListener { loadOrders() }
        findViewById<FloatingActionButton>(R.id.fabNewOrder).setOnClickListener { showNewOrderDialog() }

        // The premium answer, true or false, goes to callback kind 4. It runs at the same time as
        // loadOrders, and neither waits for the other.
        checkRewarded(MyOrdersActionCallback(this, 4))
        loadOrders()
    }

    /** Reads pedidos/all; TaskCompletionHandler keeps this user's orders and calls renderOrders. */
    fun loadOrders() {
        val uid = auth.value.currentUser?.uid
        // Without a user, the refresh spinner is stopped and a message is shown. The progress view
        // is never turned on in this case.
        if (uid == null) {
            swipe.isRefreshing = false
            Snackbar.make(recycler, "Faça login para ver seus pedidos", Snackbar.LENGTH_LONG).show()
            return
        }
        // The progress view is shown here, but this method never hides it.
        progress.visibility = View.VISIBLE
        // The handler captures the uid at call time, so entries are matched against the user who
        // was signed in when the load began.
        val onLoaded = TaskCompletionHandler(this, uid)
        // One read returns every user's orders, because they all sit in the data array of a single
        // document.
        firestore().collection("pedidos").document("all").get()
            .addOnCompleteListener { task ->
                @Suppress("UNCHECKED_CAST")
                onLoaded.onComplete(task as Task<Any?>)
            }
    }

    fun refresh() = loadOrders()

    fun refreshOrders() = loadOrders()

    fun renderOrders() = applyFilters()

    /** Status filter over the loaded orders, newest first. */
    fun applyFilters() {
        // Returns quietly if called before onCreate has created the adapter.
        if (!::adapter.isInitialized) return
        // Example: position 2 gives "adicionado". Position 0, or any other value, gives null,
        // which turns filtering off.
        val wanted = when (statusSpinner.selectedItemPosition) {
            1 -> "pendente"
            2 -> "adicionado"
            3 -> "negado"
            else -> null
        }
        // The status is lower-cased with Locale.ROOT, so a stored "Pendente" matches position 1.
        // Orders are then sorted newest first by createdAt.
        val shown = orders
            .filter { wanted == null || it.status.lowercase(Locale.ROOT) == wanted }
            .sortedByDescending { it.createdAt }
        // The whole list is replaced and every row is redrawn.
        adapter.items = shown
        adapter.notifyDataSetChanged()
        // The empty text also shows when orders exist but none match the chosen status.
        emptyText.visibility = if (shown.isEmpty()) View.VISIBLE else View.GONE
    }

    /** Title and type, then a TMDB search whose pick becomes the request (DialogConfirmListener 7). */
    fun showNewOrderDialog() {
        // Inflated with no parent, because the AlertDialog's setView attaches it.
        val view = layoutInflater.inflate(R.layout.dialog_new_order, null)
        val title = view.findViewById<EditText>(R.id.editTitle)
        val type = view.findViewById<Spinner>(R.id.spinnerType)
        // DialogConfirmListener kind 7 gets both the title field and this Filme/Série spinner. It
        // reads them when "Buscar" is pressed.
        type.adapter = ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, listOf("Filme", "Série"))
        AlertDialog.Builder(this)
            .setTitle("Novo pedido")
            .setView(view)
            .setPositiveButton("Buscar", DialogConfirmListener(title, 7, type, this))
            .setNegativeButton("Cancelar", null)
            .show()
    }

    /**
     * TMDB results of the new-order search (l_2 kind 11): the picked title goes through
     * ContentItemClickListener, which checks the catalogue before the order is added.
     */
    fun showSearchResults(results: List<SearchItem>, type: String) {
        // An empty result shows a toast and opens no dialog.
        if (results.isEmpty()) {
            Toast.makeText(this, "Nenhum resultado encontrado", Toast.LENGTH_LONG).show()
            return
        }
        // One list copy is shared by the row adapter and the click listener, so a clicked position
        // maps to the same item in both.
        val items = ArrayList(results)
        val list = ListView(this)
        list.adapter = MyOrdersAdapter(items, this)
        val dialog = AlertDialog.Builder(this)
            .setTitle("Escolha o título")
            .setView(list)
            .setNegativeButton("Cancelar", null)
            .create()
        // The listener needs the dialog reference, so the dialog is created first and only shown
        // once the listener is attached.
        list.onItemClickListener = ContentItemClickListener(items, dialog, this, type)
        dialog.show()
    }

    /** Premium users boost without watching an ad; everyone else gets false. */
    fun checkRewarded(onResult: (Any?) -> Any?) {
        // A signed-out user is reported as not premium.
        val uid = auth.value.currentUser?.uid
        if (uid == null) {
            onResult(false)
            return
        }
        // Reads the premium flag inside the data map of users/{uid}. A missing map, a missing key,
        // a non-Boolean value or a failed read all give false. Example: data = {premium: true}
        // gives true.
        firestore().collection("users").document(uid).get()
            .addOnSuccessListener { doc ->
                val data = doc.get("data") as? Map<*, *>
                onResult(data?.get("premium") as? Boolean ?: false)
            }
            .addOnFailureListener { onResult(false) }
    }

    fun sendBoostRequest(contentId: Int, mediaType: String, onResult: (Any?) -> Any?) {
        // Same as requestBoost.
        requestBoost(contentId, mediaType, onResult)
    }

    /**
     * Adds one boost to the user's own entry for this content in pedidos/all (in a transaction,
     * so concurrent boosts are not lost). onResult gets true after the reload starts, false on
     * failure.
     */
    fun requestBoost(contentId: Int, mediaType: String, onResult: (Any?) -> Any?) {
        // Without a user, onResult gets false and no transaction runs.
        val uid = auth.value.currentUser?.uid
        if (uid == null) {
            onResult(false)
            return
        }
        // This is the same shared document that loadOrders reads.
        val ref = firestore().collection("pedidos").document("all")
        firestore().runTransaction { tr ->
            val snap = tr.get(ref)
            // Non-map entries are skipped and each map is copied into a mutable map. A missing
            // data field gives an empty list, which then ends in "not found".
            val list = (snap.get("data") as? List<*>)?.mapNotNull { it as? Map<*, *> }?.map { it.toMutableMap() }
                ?: mutableListOf()
            // Finds the first entry whose mediaType matches ignoring case, whose contentId matches
            // as an Int (Firestore numbers come back as Long), and whose userId is this user.
            val index = list.indexOfFirst {
                (it["mediaType"] as? String)?.lowercase(Locale.ROOT) == mediaType.lowercase(Locale.ROOT) &&
                    (it["contentId"] as? Number)?.toInt() == contentId &&
                    it["userId"] == uid
            }
            // Throwing inside the transaction stops it with no write. Control then goes to the
            // failure listener, which shows the snackbar and passes false.
            if (index < 0) throw IllegalStateException("Pedido não encontrado")
            val entry = list[index]
            // A missing boosts count counts as 0, so it becomes 1. A stored 3 becomes 4.
            entry["boosts"] = ((entry["boosts"] as? Number)?.toInt() ?: 0) + 1
            // The whole edited list is written back under data. set replaces the document's
            // contents with this map.
            tr.set(ref, mapOf("data" to list))
            // The transaction's result value is not used.
            null
        }
            .addOnSuccessListener { PromoteOrderCallback(0, this, onResult).invoke(null) }
            .addOnFailureListener {
                // Any failure ends here, including a match that was not found or a write error.
                Snackbar.make(recycler, "Erro ao impulsionar", Snackbar.LENGTH_SHORT).show()
                onResult(false)
            }
    }

    companion object {
        const val DEFAULT_INT: Int = 0
    }
}
