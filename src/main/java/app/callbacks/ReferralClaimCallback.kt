/*
 * Handles the outcome of a referral-code claim and posts UI work to the main thread. In mode 0, a
 * regular claim that succeeds runs ReferralSubmitTask. A failure whose message says the code is
 * invalid is retried as a master code: the callback POSTs a JSON payload to the claimMasterCode
 * endpoint on a new thread and passes along a mode-1 instance of this class. Other failures run
 * ReferralSubmitTask with the message. Mode 1 forwards the result to ReferralResultRunnable.
 */
package app.callbacks

import android.provider.Settings
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import com.google.firebase.auth.FirebaseAuth
import com.jalritra.plus.ReferralActivity
import device.getMacHash
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import app.callbacks.ReferralResultRunnable as ReferralClaimResultTask

class ReferralClaimCallback private constructor(
    private val mode: Int,
    private val activity: ReferralActivity,
    private val codeInput: EditText,
    private val claimButton: Button,
    private val statusView: TextView,
    private val code: String,
    private val card: MaterialCardView,
    private val messageView: TextView
) : (Boolean, String?) -> Unit {

    // Reports the result of a master-code claim
    constructor(
        activity: ReferralActivity,
        codeInput: EditText,
        claimButton: Button,
        statusView: TextView,
        code: String,
        card: MaterialCardView,
        messageView: TextView
    ) : this(1, activity, codeInput, claimButton, statusView, code, card, messageView)

    // Handles the result of a regular referral-code claim
    constructor(
        activity: ReferralActivity,
        code: String,
        codeInput: EditText,
        claimButton: Button,
        statusView: TextView,
        card: MaterialCardView,
        messageView: TextView
    ) : this(0, activity, codeInput, claimButton, statusView, code, card, messageView)

    override fun invoke(ok: Boolean, msg: String?) {
        if (mode == 0) {
            if (ok) {
                activity.runOnUiThread(
                    ReferralSubmitTask(activity, codeInput, claimButton, statusView, code, card, messageView)
                )
            } else {
                // A null message becomes empty, so it never matches and goes to the plain failure
                // branch. Lowercasing makes the check ignore case; for example, "Código Inválido"
                // becomes "código inválido" and matches.
                val lower = (msg ?: "").lowercase()
                if (lower.contains("código inválido") || lower.contains("codigo invalido")) {
                    // An invalid regular code may still be a master code: try claiming it on the backend
                    val master = ReferralClaimCallback(activity, codeInput, claimButton, statusView, code, card, messageView)
                    val uid = FirebaseAuth.getInstance().currentUser?.uid
                    // Without a signed-in user, the master callback reports the failure straight
                    // away and no request is sent.
                    if (uid == null) {
                        master.invoke(false, "Faça login para resgatar")
                        return
                    }
                    // A null ANDROID_ID or any exception falls back to "unknown", so the payload
                    // always has a deviceId.
                    val deviceId = try {
                        Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown"
                    } catch (_: Exception) { "unknown" }
                    val isEmu = ReferralActivity.isEmulator()
                    val mac = getMacHash(activity)
                    // The endpoint is built from the activity's functionsBaseUrl, so that value
                    // must be set before a claim fails.
                    val url = activity.functionsBaseUrl + "/claimMasterCode"

                    val payload = JSONObject()
                        .put("uid", uid)
                        .put("code", code)
                        .put("deviceId", deviceId)
                        .put("isEmulator", isEmu)
                        .put("macHash", mac)
                        .toString()

                    val request = Request.Builder()
                        .url(url)
                        .post(payload.toRequestBody("application/json; charset=utf-8".toMediaType()))
                        .build()

                    // The request is handled on a separate thread and not on the caller's.
                    // ReferralRequestTask gets the built request, the payload, the device fields
                    // and the mode-1 callback.
                    Thread(ReferralRequestTask(activity, payload, mac, deviceId, request, master, 3)).start()
                } else {
                    activity.runOnUiThread(
                        ReferralSubmitTask(activity, msg, messageView, codeInput, claimButton, statusView, card)
                    )
                }
            }
        } else {
            // Mode 1 passes ok and msg through unchanged.
            activity.runOnUiThread(
                ReferralClaimResultTask(ok, activity, msg, codeInput, claimButton, statusView, code, card, messageView)
            )
        }
    }
}
