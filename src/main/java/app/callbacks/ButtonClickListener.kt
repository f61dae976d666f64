/*
 * Validates and submits two forms from one click listener. The constructor used fixes kind and the
 * order of views in the array, and onClick dispatches on kind. Registration checks the fields
 * locally, creates a Firebase Auth account, writes a users document keyed by the uid, then opens
 * InicioActivity. A referral claim normalises the code, requires a signed-in user, builds a JSON
 * POST and runs it on a new thread with a ReferralClaimCallback built from the screen's views.
 */
package app.callbacks

import android.content.Intent
import android.provider.Settings
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.card.MaterialCardView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.jalritra.plus.InicioActivity
import com.jalritra.plus.ReferralActivity
import com.jalritra.plus.RegisterActivity
import device.getMacHash
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Button clicks of two screens: kind 0 registers an account (RegisterActivity), kind 1 claims a
 * referral code (ReferralActivity). The constructors fix the kind.
 */
class ButtonClickListener private constructor(
    private val kind: Int,
    private val views: Array<View>,
    private val activity: android.app.Activity,
) : View.OnClickListener {

    /**
     * register() reads the array by index, so the order here matters: 0 name, 1 email, 2 password,
     * 3 confirm, 4 error text.
     */
    constructor(name: EditText, email: EditText, password: EditText, confirm: EditText, error: TextView, activity: RegisterActivity) :
        this(0, arrayOf(name, email, password, confirm, error), activity)

    /**
     * claim() reads the array by index: 0 input, 1 button, 2 status, 3 card, 4 code view.
     */
    constructor(input: EditText, activity: ReferralActivity, button: Button, status: TextView, card: MaterialCardView, code: TextView) :
        this(1, arrayOf(input, button, status, card, code), activity)

    override fun onClick(v: View?) {
        if (kind == 0) register() else claim()
    }

    private fun register() {
        val activity = activity as RegisterActivity
        val name = (views[0] as EditText).text.toString().trim()
        val email = (views[1] as EditText).text.toString().trim()
        val password = (views[2] as EditText).text.toString()
        val confirm = (views[3] as EditText).text.toString()
        val error = views[4] as TextView
        // The first failing check wins, so an empty name together with a bad email reports only
        // the fill-all-fields message. The password is not trimmed, so spaces count toward the six
        // characters and must match confirm exactly.
        val problem = when {
            name.isEmpty() || email.isEmpty() || password.isEmpty() -> "Preencha todos os campos."
            !Patterns.EMAIL_ADDRESS.matcher(email).matches() -> "E-mail inválido."
            password.length < 6 -> "A senha deve ter pelo menos 6 caracteres."
            password != confirm -> "As senhas não coincidem."
            else -> null
        }
        if (problem != null) {
            error.text = problem
            error.visibility = View.VISIBLE
            return
        }
        // Hiding the error before the async call clears a message left from an earlier attempt.
        error.visibility = View.GONE
        activity.auth.createUserWithEmailAndPassword(email, password)
            .addOnSuccessListener { result ->
                val uid = result.user?.uid ?: return@addOnSuccessListener
                // If the auth result has no user, the listener returns before this point: nothing
                // is written and no message is shown. Otherwise the profile fields are nested
                // under a single "data" key, and createdAt is filled in by the server.
                val data = hashMapOf(
                    "nome" to name, "email" to email, "uid" to uid,
                    "favoritos" to emptyList<Any>(), "favoritoscanais" to emptyList<Any>(),
                    "premium" to false, "createdAt" to FieldValue.serverTimestamp(),
                )
                activity.firestore.collection("users").document(uid).set(hashMapOf("data" to data))
                    .addOnCompleteListener {
                        // This runs on completion, so the app navigates away whether the Firestore
                        // write succeeded or failed.
                        activity.startActivity(Intent(activity, InicioActivity::class.java))
                        activity.finish()
                    }
            }
            .addOnFailureListener { e ->
                error.text = "Falha no cadastro. ${e.localizedMessage ?: ""}"
                error.visibility = View.VISIBLE
            }
    }

    private fun claim() {
        val activity = activity as ReferralActivity
        val input = views[0] as EditText
        val button = views[1] as Button
        val status = views[2] as TextView
        val card = views[3] as MaterialCardView
        val codeView = views[4] as TextView
        // The code is trimmed and upper-cased, so " abc1 " is sent as "ABC1".
        val code = input.text.toString().trim().uppercase()
        if (code.isEmpty()) {
            Toast.makeText(activity, "Informe um código", Toast.LENGTH_SHORT).show()
            return
        }
        val uid = FirebaseAuth.getInstance().currentUser?.uid
        if (uid == null) {
            Toast.makeText(activity, "Faça login para resgatar", Toast.LENGTH_SHORT).show()
            return
        }
        // The button is not re-enabled anywhere in this method once the request starts.
        button.isEnabled = false
        val deviceId = try {
            // A null ANDROID_ID or any exception while reading it falls back to "unknown".
            Settings.Secure.getString(activity.contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown"
        } catch (_: Exception) { "unknown" }
        val mac = getMacHash(activity)
        val payload = JSONObject()
            .put("uid", uid).put("code", code).put("deviceId", deviceId)
            .put("isEmulator", ReferralActivity.isEmulator()).put("macHash", mac)
            .toString()
        val request = Request.Builder()
            .url(activity.functionsBaseUrl + "/claimReferralCode")
            .post(payload.toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()
        val result = ReferralClaimCallback(activity, code, input, button, status, card, codeView)
        // The network call blocks, so it runs on a new thread. The last argument, 2, selects the
        // referral-claim task.
        Thread(ReferralRequestTask(activity, payload, mac, deviceId, request, result, 2)).start()
    }
}
