/*
 * Handles completed Firebase tasks for several screens; handlerType selects the branch, and uid
 * and arg carry values specific to that branch. Type 0 takes an FCM token and merges it into
 * users/{uid} under data.fcm_token. It then builds a JSON device report (uid, device id, emulator
 * flag, MAC hash) and hands it, with a POST request to the activity's apiUrl, to a task on a new
 * thread. Type 1 reads a document's data array of order maps, totals boosts per content, builds
 * BoostRequest objects and renders the current user's orders. Types 2 and 3 throw, and any other
 * type deletes a document and reports the outcome through a Boolean callback.
 */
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
import app.callbacks.PostLoginTask as DeviceRegistrationTask

/**
 * uid and arg are untyped and are cast inside each branch, so callers must pair them with the
 * handlerType whose branch expects those types.
 */
class TaskCompletionHandler(val handlerType: Int, val uid: Any?, val arg: Any?) : OnCompleteListener<Any?> {

    /**
     * Fixes handlerType to 1 and places the uid and activity in the slots that branch reads.
     */
    constructor(activity: MyOrdersActivity, uid: String) : this(1, uid, activity)

    /**
     * Needed for the unchecked cast of arg to a function type in the final branch.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onComplete(task: Task<Any?>) {
        when (handlerType) {
            0 -> {
                val currentUid = uid as String
                val activity = arg as InicioActivity
                if (task.isSuccessful) {
                    // The token may be null; it is still written to Firestore, and the device
                    // report is built anyway.
                    val token = task.result as String?
                    Log.d("FCM", "Token FCM: $token")
                    val reference = FirebaseFirestore.getInstance().collection("users").document(currentUid)
                    val tokenData = mapOf("fcm_token" to token)
                    // The write is nested under data with merge, so other fields of the document,
                    // and other entries of its data map, are kept. The write is not awaited, so
                    // the device report goes out whatever its outcome.
                    reference.set(mapOf("data" to tokenData), SetOptions.merge())
                    val client = OkHttpClient()
                    // Falls back to a random id when the Android id is unavailable
                    val deviceId = try {
                        // The !! turns a null Android id into an exception, so the catch
                        // substitutes a random UUID, which is new on every call.
                        Settings.Secure.getString(activity.contentResolver, "android_id")!!
                    } catch (e: Exception) {
                        UUID.randomUUID().toString()
                    }
                    // Build fields are lowercased and null-safe, so the substring checks below are
                    // case-insensitive and never receive null.
                    val fingerprint = Build.FINGERPRINT?.lowercase() ?: ""
                    val model = Build.MODEL?.lowercase() ?: ""
                    val brand = Build.BRAND?.lowercase() ?: ""
                    val device = Build.DEVICE?.lowercase() ?: ""
                    // Flags an emulator when any marker matches, such as a fingerprint containing
                    // "generic" or a model containing "sdk".
                    val isEmulator = fingerprint.contains("generic", false) || fingerprint.contains("unknown", false) ||
                        model.contains("emulator", false) || model.contains("sdk", false) ||
                        brand.contains("generic", false) || device.contains("generic", false)
                    val macHash = DeviceInfo.macHash(activity)
                    val json = JSONObject()
                    json.put("uid", currentUid)
                    json.put("deviceId", deviceId)
                    json.put("isEmulator", isEmulator)
                    json.put("macHash", macHash)
                    val type = "application/json; charset=utf-8".toMediaType()
                    val body = json.toString().toRequestBody(type)
                    val request = Request.Builder()
                        .url(activity.apiUrl)
                        .post(body)
                        .addHeader("Content-Type", "application/json")
                        .build()
                    // The request and the report values go to DeviceRegistrationTask on a plain
                    // new thread, outside the callback's thread.
                    Thread(DeviceRegistrationTask(json, macHash, deviceId, isEmulator, client, request)).start()
                } else {
                    Log.e("FCM", "Erro ao obter token FCM", task.exception)
                }
            }
            1 -> {
                val activity = arg as MyOrdersActivity
                val currentUid = uid as String
                // The progress indicator and refresh state are cleared first, so they stop whether
                // the load succeeded or failed.
                activity.progress.visibility = View.GONE
                activity.swipe.isRefreshing = false
                if (!task.isSuccessful) {
                    Snackbar.make(activity.recycler, "Erro ao carregar pedidos", Snackbar.LENGTH_LONG).show()
                } else {
                    // data is expected to be a list of maps; a missing or non-list value gives an
                    // empty list, and non-map items are dropped.
                    val result = task.result as DocumentSnapshot?
                    val entries: List<Map<*, *>> =
                        (result?.get("data") as? List<*>)?.mapNotNull { it as? Map<*, *> } ?: emptyList()

                    // Group the entries by "mediaType:contentId" and total their boosts
                    val groups = LinkedHashMap<String, MutableList<Map<*, *>>>()
                    // Group key example: mediaType "Movie" with contentId 42 becomes "movie:42";
                    // entries lacking contentId share a key ending in ":-1".
                    for (entry in entries) {
                        val mediaType = (entry["mediaType"] as? String)?.lowercase() ?: ""
                        val contentId = (entry["contentId"] as? Number)?.toInt() ?: -1
                        val key = "$mediaType:$contentId"
                        groups.getOrPut(key) { ArrayList() }.add(entry)
                    }
                    // Sums boosts across each group, with missing values counted as 0; boosts of 3
                    // and absent under "movie:42" total 3.
                    val boostTotals = groups.mapValues { (_, group) ->
                        group.sumOf { (it["boosts"] as? Number)?.toInt() ?: 0 }
                    }

                    val orders = ArrayList<BoostRequest>()
                    // A second pass turns each entry having an id, a contentId and a userId into
                    // one BoostRequest. Each carries its group's total, so several requests for
                    // the same content all show the combined count.
                    for (entry in entries) {
                        var order: BoostRequest? = null
                        try {
                            val id = entry["id"] as? String
                            if (id != null) {
                                val mediaType = ((entry["mediaType"] as? String) ?: "").lowercase()
                                val contentId = (entry["contentId"] as? Number)?.toInt()
                                if (contentId != null) {
                                    val userId = entry["userId"] as? String
                                    if (userId != null) {
                                        val createdAt = (entry["createdAt"] as? Number)?.toLong() ?: 0L
                                        // A missing status defaults to "pendente", and createdAt
                                        // defaults to 0 just above.
                                        val status = entry["status"] as? String ?: "pendente"
                                        val title = entry["title"] as? String
                                        val year = entry["year"] as? String
                                        val posterPath = entry["posterPath"] as? String
                                        val denialReason = entry["denialReason"] as? String
                                        // The key is rebuilt exactly as in the grouping loop so
                                        // the lookup matches; contentId is non-null here, so the
                                        // -1 fallback cannot occur.
                                        val key = ((entry["mediaType"] as? String)?.lowercase() ?: "") + ":" +
                                            ((entry["contentId"] as? Number)?.toInt() ?: -1)
                                        val boosts = boostTotals[key] ?: 0
                                        order = BoostRequest(
                                            id, mediaType, contentId, userId, createdAt, status,
                                            title, year, posterPath, denialReason, boosts
                                        )
                                    }
                                }
                            }
                        } catch (e: Exception) {
                        }
                        if (order != null) {
                            orders.add(order)
                        }
                    }
                    // Only orders whose userId equals this uid are kept; the list keeps document
                    // order before rendering.
                    activity.orders = orders.filter { it.userId == currentUid }
                    activity.renderOrders()
                }
            }
            // Firestore's transaction runner steps: internal to the Firestore SDK, which this build
            // replaces with an in-memory stand-in that runs transactions itself.
            2, 3 -> throw UnsupportedOperationException("Firestore TransactionRunner step: not in the Firestore stand-in")
            // ChatRepository.deleteRoomDocument: the room photo step finished, so the room
            // document is deleted and the outcome reported.
            else -> {
                // arg holds the completion callback and uid the document reference. The outcome of
                // the finished task is not checked, so the delete runs either way and reports true
                // or false.
                val onComplete = arg as (Boolean) -> Unit
                (uid as DocumentReference).delete()
                    .addOnSuccessListener { onComplete(true) }
                    .addOnFailureListener { onComplete(false) }
            }
        }
    }
}
