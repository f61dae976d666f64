/*
 * Handles two kinds of callback, chosen by which constructor built it. Built for
 * ManageOrdersActivity (mode 0), it confirms a group status change, reloads the orders, and for
 * the "adicionado" status asks whether to notify requesters, giving OrderStatusHandler the stored
 * page size and cursor. Built for ProfilePhotoBackfillActivity (mode 1), it takes a GetTokenResult
 * and builds a JSON body, either a page request or an explicit uid list. It then posts that body
 * with a bearer token through BackgroundTask2 on a new thread. Every call returns Unit.
 */
package app.callbacks

import com.google.firebase.auth.GetTokenResult
import com.jalritra.plus.ManageOrdersActivity
import com.jalritra.plus.ProfilePhotoBackfillActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import com.google.android.material.snackbar.Snackbar as SnackbarBuilder
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import androidx.appcompat.app.AppCompatActivity as BaseActivity

class ActivityCallback : (Any?) -> Any {
    /**
     * Set only by the constructors (0 or 1); invoke casts activity to the matching type, so mode
     * and activity type must stay paired.
     */
    val mode: Int
    val activity: BaseActivity
    /**
     * In mode 0 the new status; in mode 1 newline-separated uids, where blank text means paging by
     * pageSize and startAfter instead.
     */
    val value: String
    val startAfter: String?
    val pageSize: Int

    constructor(activity: ManageOrdersActivity, value: String, startAfter: String?, pageSize: Int) {
        mode = 0
        this.activity = activity
        this.value = value
        this.startAfter = startAfter
        this.pageSize = pageSize
    }

    constructor(value: String, pageSize: Int, startAfter: String?, activity: ProfilePhotoBackfillActivity) {
        mode = 1
        this.value = value
        this.pageSize = pageSize
        this.startAfter = startAfter
        this.activity = activity
    }

    override fun invoke(o: Any?): Any {
        if (mode == 0) {
            val activity = activity as ManageOrdersActivity
            SnackbarBuilder.make(activity.ordersList!!, "Status do grupo atualizado", -1).show()
            activity.loadAllOrders()
            // Case is ignored, so "Adicionado" also opens the dialog.
            if (value.equals("adicionado", ignoreCase = true)) {
                AlertDialogBuilder(activity)
                    .setTitle("Notificar solicitantes?")
                    .setMessage("Deseja enviar uma notificação para os usuários que pediram este conteúdo?")
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton("Enviar", OrderStatusHandler(pageSize, 1, activity, startAfter))
                    .show()
            }
        } else {
            val activity2 = activity as ProfilePhotoBackfillActivity
            // In mode 1 the argument must be a GetTokenResult, or this cast throws.
            val result = o as GetTokenResult
            val token = result.token
            // With a null token no request is built and nothing is shown.
            if (token != null) {
                val jSONArray = JSONObject()
                // Example: blank value, pageSize 50, startAfter "a1" sends
                // {"pageSize":50,"startAfter":"a1"}; value "u1\n\n u2 " sends {"uids":["u1","u2"]}
                // with no pageSize.
                if (value.isBlank()) {
                    jSONArray.put("pageSize", pageSize)
                    if (startAfter != null && !startAfter.isBlank()) {
                        jSONArray.put("startAfter", startAfter)
                    }
                } else {
                    // One uid per line; blank lines are skipped
                    jSONArray.put(
                        "uids",
                        JSONArray(value.split('\n').map { it.trim() }.filter { it.length > 0 })
                    )
                }
                val body: RequestBody =
                    jSONArray.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
                val builder = Request.Builder()
                builder.url("https://functions.example/backfillProfilePhotoUrls")
                    .addHeader("Authorization", "Bearer $token")
                    .addHeader("Accept", "application/json")
                    .post(body)
                // The request is handed to a new thread, so this callback returns before any
                // response.
                Thread(BackgroundTask2(2, activity2, builder.build())).start()
            }
        }
        return Unit
    }
}
