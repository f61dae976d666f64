/*
 * Admin screen for reviewing and updating content orders held in Firestore. onCreate gives up when
 * no user is signed in; otherwise it reads that user's document under users and passes the result
 * to ManageOrdersCallback. Orders come from the single pedidos/all document: loadAllOrders reads
 * it for listing and fetchOrderForNotification reads it for status updates, each handing the task
 * to a callback class. The spinners, checkbox and progress bar are lateinit and not assigned in
 * onCreate, so something must assign them before loadAllOrders runs. The loading flag stops
 * overlapping loads. sendOrderNotification posts a JSON payload on a separate thread.
 */
package com.jalritra.plus

import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import app.callbacks.ManageOrdersCallback
import app.callbacks.ManageOrdersSpinnerListener
import app.callbacks.OrderActionDialog
import app.callbacks.OrderStatusUpdater
import app.callbacks.OrdersFailureListener
import app.callbacks.SuccessDispatcher2
import app.callbacks.TaskCompleteListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.jalritra.app.R
import androidx.appcompat.app.AppCompatActivity as BaseActivity
import app.feed.GroupedRequest
import app.feed.OrderAdapter
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody

class ManageOrdersActivity : BaseActivity() {
    val logTag = "ManageOrders"

    // Firestore instance created lazily
    val firestoreDelegate = kotlin.lazy { FirebaseFirestore.getInstance() }
    /**
     * Every read of this property goes through the lazy delegate, so the Firestore instance is
     * fetched once on first use.
     */
    val firestore: FirebaseFirestore get() = firestoreDelegate.value

    lateinit var spinnerStatus: android.widget.Spinner
    lateinit var spinnerType: android.widget.Spinner
    lateinit var spinnerDate: android.widget.Spinner
    lateinit var spinnerSort: android.widget.Spinner
    lateinit var spinnerUser: android.widget.Spinner
    lateinit var spinnerUserUid: android.widget.Spinner
    lateinit var checkPremiumPriority: android.widget.CheckBox
    /**
     * Built when the activity is constructed, with three OrderActionDialog instances that differ
     * only in their second argument.
     */
    val ordersAdapter =
        OrderAdapter(
            OrderActionDialog(this, 0),
            OrderActionDialog(this, 1),
            OrderActionDialog(this, 2),
        )
    var ordersList: androidx.recyclerview.widget.RecyclerView? = null
    var emptyText: TextView? = null
    lateinit var progress: android.widget.ProgressBar

    // Prevents starting a new load while one is still running
    var loading = false

    var swipeRefresh: androidx.swiperefreshlayout.widget.SwipeRefreshLayout? = null
    var adapterHolder: ManageOrdersSpinnerListener? = null
    var selectedStatuses: Set<String>? = null
    var actionButton: Button? = null
    var selectedUsers: MutableSet<String>? = null
    var viewingHistory: Boolean = false
    @JvmField var unusedFlag: Boolean = false

    // Names the order callbacks use for the same views and the Firestore instance.
    var swipe: androidx.swiperefreshlayout.widget.SwipeRefreshLayout?
        get() = swipeRefresh
        set(value) { swipeRefresh = value }
    var buttonSync: Button?
        get() = actionButton
        set(value) { actionButton = value }
    var recycler: androidx.recyclerview.widget.RecyclerView?
        get() = ordersList
        set(value) { ordersList = value }
    fun firestore(): FirebaseFirestore = firestoreDelegate.value
    /**
     * Asserts non-null, so reading it before emptyText is assigned throws NullPointerException.
     */
    val textPendingCounts: TextView get() = emptyText!!

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_orders)

        setTitle("Gerenciar pedidos")
        val auth = FirebaseAuth.getInstance()
        val db = FirebaseFirestore.getInstance()
        // Without a signed-in user the screen shows a toast, finishes and returns before any
        // Firestore read.
        val uid = auth.currentUser?.uid ?: run {
            Toast.makeText(this, "Não autenticado", Toast.LENGTH_SHORT).show()
            finish();
            return
        }
        db.collection("users").document(uid).get()
            .addOnSuccessListener(SuccessDispatcher2(ManageOrdersCallback(this, 0), 28))
            .addOnFailureListener(OrdersFailureListener(this, 2))
    }

    /**
     * Posts the media type and content id to the order notification endpoint on a background thread.
     */
    fun sendOrderNotification(contentId: Int, mediaType: String) {
        // The OkHttpClient and request are built here and run by MergedRunnable on a new thread,
        // keeping network I/O off the main thread.
        val client = OkHttpClient()
        val JSON = "application/json; charset=utf-8".toMediaType()
        // contentId is written unquoted as a JSON number: 550 with "movie" gives
        // {"mediaType":"movie","contentId":550}.
        val json = "{" + "\"mediaType\":\"$mediaType\",\"contentId\":$contentId}"
        Log.d(
            logTag,
            "Preparando requisição de notificação: url=https://functions.example/notifyOrderAdded payload=" + json,
        )
        val body = json.toRequestBody(JSON)

        val request =
            okhttp3.Request.Builder()
                .url("https://functions.example/notifyOrderAdded")
                .post(body)
                .addHeader("Content-Type", "application/json")
                .build()

        Thread(
            app.callbacks.MergedRunnable(
                this,
                10,
                client,
                request,
            ),
        ).start()
    }

    fun fetchOrderForNotification(contentId: Int, mediaType: String, status: String, denialReason: String?) {
        // Reads the whole pedidos/all document; OrderStatusUpdater receives the target status and
        // the optional denial reason.
        val ref = firestore.collection("pedidos").document("all")
        ref.get()
            .addOnSuccessListener(
                SuccessDispatcher2(
                    OrderStatusUpdater(mediaType, contentId, status, denialReason, this),
                    27,
                ),
            )
            .addOnFailureListener(OrdersFailureListener(this, 1))
    }

    fun loadAllOrders() {
        // A call made while a load is still in progress returns at once, so repeated refreshes do
        // not start parallel reads.
        if (loading) {
            Log.d(logTag, "loadAllPedidos() SKIP - already loading")
            return
        }
        loading = true
        // Reads the spinners and checkbox only for the log line below; the Firestore read itself
        // uses none of them.
        val selectedType = spinnerType.selectedItem
        val selectedDate = spinnerDate.selectedItem
        val selectedStatus = spinnerStatus.selectedItem
        val selectedSort = spinnerSort.selectedItem
        val selectedUser = spinnerUser.selectedItem
        val selectedUserUid = spinnerUserUid.selectedItem
        val premiumPriority = checkPremiumPriority.isChecked
        Log.d(logTag, "loadAllPedidos() START - type=$selectedType date=$selectedDate status=$selectedStatus sort=$selectedSort user=$selectedUser uid=$selectedUserUid premiumPriority=$premiumPriority")
        progress.visibility = android.view.View.VISIBLE
        // Orders are read from the consolidated pedidos/all document
        firestore.collection("pedidos").document("all").get()
            .addOnCompleteListener(TaskCompleteListener(this, 1))
    }

    companion object {
        const val DEFAULT_INT = 0
        const val defaultCode = 0

        /**
         * Builds the key from the lowercased media type and the content id: "Movie" with id 12
         * looks up "movie:12". A count above zero returns 1, and a missing key or zero returns 0.
         */
        fun hasMatchingOrders(ordersMap: Map<String, Int>, g: GroupedRequest): Int {
            val matches = ordersMap["${g.mediaType.lowercase()}:${g.contentId}"] ?: 0
            return if (matches > 0) 1 else 0
        }
    }

}
