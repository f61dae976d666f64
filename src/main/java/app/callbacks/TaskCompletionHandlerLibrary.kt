package app.callbacks

import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.View
import app.feed.BoostRequest
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.google.firebase.firestore.core.Transaction
import com.google.firebase.firestore.core.TransactionRunner
import com.jalritra.plus.InicioActivity
import com.jalritra.plus.MyOrdersActivity
import com.jalritra.plus.repository.ChatRepository
import device.DeviceInfo
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.util.UUID

/**
 * handlerType selects the branch, and uid and arg change meaning with it. 0 uses a String uid and
 * an InicioActivity, 1 a String uid and a MyOrdersActivity, 2 and 3 a TransactionRunner plus a
 * Task or Transaction, and any other value a DocumentReference plus a callback.
 */
class TaskCompletionHandlerLibrary(val handlerType: Int, val uid: Any?, val arg: Any?) : OnCompleteListener<Any?> {

    /**
     * Fixes handlerType to 1, so the orders branch always gets the types it casts to.
     */
    constructor(activity: MyOrdersActivity, uid: String) : this(1, uid, activity)

    @Suppress("UNCHECKED_CAST")
    override fun onComplete(task: Task<Any?>) {
        when (handlerType) {
            2 -> TransactionRunner.c(uid as TransactionRunner<*>, arg as Task<*>, task)
            3 -> TransactionRunner.a(uid as TransactionRunner<*>, arg as Transaction, task)
        }
    }
}
