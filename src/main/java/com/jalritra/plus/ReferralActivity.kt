/*
 * Drives the referral screen: onCreate inflates and checks the layout, wires the click listeners,
 * and starts background requests to HTTP functions under functionsBaseUrl. One request records a
 * daily login, one fetches the user's referral code and one fetches referral status. Each request
 * is a JSON POST with the signed-in Firebase uid, built on the calling thread and handed to a
 * runnable on a new Thread. That runnable also gets a callback or listener object holding this
 * activity and the views it needs. The companion and buildInviteeProgressMessage turn server
 * results into Portuguese text, and isEmulator supplies a device field of the login record.
 */
package com.jalritra.plus

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ActionClickListener
import app.callbacks.ButtonClickListener
import app.callbacks.CommentSubmitCallback
import app.callbacks.InviteeProgress
import app.callbacks.ReferralClickListener
import app.callbacks.ReferralInviteAdapter
import app.callbacks.ReferralInvitesCallback
import app.callbacks.ReferralNavClickListener
import app.callbacks.TaskRunnable2
import com.google.android.material.card.MaterialCardView
import com.google.firebase.auth.FirebaseAuth
import com.jalritra.app.R
import databinding.ReferralBinding
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import device.DeviceInfo
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.regex.Pattern
import kotlin.math.max

class ReferralActivity : AppCompatActivity() {
    lateinit var binding: ReferralBinding
    val httpClient = OkHttpClient()
    /**
     * Base for every endpoint built here: /generateReferralCode, /getReferralStatus and
     * /recordDailyLogin are appended to it.
     */
    val functionsBaseUrl = "https://functions.example"
    /**
     * Attached to invitesRecycler in onCreate, which uses a vertical LinearLayoutManager.
     */
    @JvmField val invitesAdapter = ReferralInviteAdapter()
    /**
     * Assigned in onCreate from the inflated layout; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var invitesRecycler: RecyclerView
    @JvmField val logTag = "ReferralActivityLog"
    var dialog: Dialog? = null

    /** Runs a UI step of the claim flow on the main thread. */
    fun runTask(task: Runnable) {
        runOnUiThread(task)
    }

    fun showDialog(title: String, message: String) {
        // Skips the dialog when the activity is finishing, because an AlertDialog shown on a
        // window that is going away can fail; the caller gets no signal that nothing was shown.
        if (isFinishing) return
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("OK", null)
            .show()
    }

    /**
     * Builds the invitee's bonus status line. Null progress gives the generic "already used a
     * code" text, and a granted bonus gives the fixed +4 days text. Otherwise the message has the
     * days met, today's minutes, what is left toward 20 minutes and an optional deadline.
     */
    fun buildInviteeProgressMessage(progress: InviteeProgress?): String {
        if (progress == null) {
            Log.d(logTag, "buildInviteeProgressMessage: progress=null -> returning generic claimed message")
            return "Você já utilizou um código de indicação."
        }
        val bonusGiven = progress.bonusGiven
        val deadlineRaw = progress.deadlineAtIso
        if (bonusGiven) {
            Log.d(logTag, "buildInviteeProgressMessage: bonusGiven=true")
            return "Bônus de +4 dias já concedido!"
        }
        // Clamped so the "x/3" counter never shows below 0 or above 3; a server value of 5 shows
        // as 3/3.
        val prog = progress.progressDaysMet.coerceIn(0, 3)
        val minsToday = progress.minutesToday
        val minsStr = String.format(Locale.getDefault(), "%.1f", minsToday)
        // Example: 12.5 minutes today gives 7.5 remaining and the "Faltam 7.5 min" branch, with
        // the decimal mark following the default locale so it may print 7,5. 25 minutes gives 0.0
        // and the goal-reached text.
        val remainingToday = max(0.0, 20.0 - minsToday)
        val remainingStr = String.format(Locale.getDefault(), "%.1f", remainingToday)

        val deadlinePretty: String?
        val deadlinePart: String
        if (deadlineRaw != null) {
            deadlinePretty = try {
                // Expects an ISO timestamp with exactly three millisecond digits and a zone such
                // as Z. A value without milliseconds fails to parse, the exception is caught and
                // the deadline is left out of the message.
                val input = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSX", Locale.US)
                val date = input.parse(deadlineRaw)
                // Output is day/month/year; this is the only deadline format the user sees.
                val out = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                if (date != null) out.format(date) else null
            } catch (_: Exception) {
                null
            }
        } else {
            deadlinePretty = null
        }
        // A missing or unparsable deadline adds an empty part, and the trim below removes the
        // space left after minLeftStr.
        deadlinePart = if (deadlinePretty.isNullOrBlank()) "" else "Prazo: $deadlinePretty."
        val minLeftStr = if (remainingToday > 0) "Faltam $remainingStr min hoje para completar 20 min." else "Meta diária de 20 min atingida hoje!"

        val msg = StringBuilder()
        msg.append("Progresso do bônus: $prog/3 dias com 20+ min. Hoje: $minsStr min. ")
        msg.append(minLeftStr)
        msg.append(" ")
        msg.append(deadlinePart)
        val message = msg.toString().trim()
        Log.d(logTag, "buildInviteeProgressMessage: days=$prog, minsToday=$minsToday, remainingToday=$remainingToday, deadlineRaw=$deadlineRaw, message='$message'")
        return message
    }

    /**
     * Fetches the user's own referral code. With no signed-in user, the callback is invoked at
     * once on the calling thread with null and a login prompt, and no request is made. Otherwise a
     * JSON body {"uid": ...} is POSTed to generateReferralCode, with the request and callback
     * handed to MergedRunnable on a new thread.
     */
    fun fetchReferralCode(callback: (Any?, String) -> Any?) {
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: run { callback(null, "Faça login para ver seu código"); return }
        val url = this.functionsBaseUrl + "/generateReferralCode"
        val json = JSONObject().put("uid", uid).toString()
        val body = json.toRequestBody("application/json; charset=utf-8".toMediaType())
        val request = Request.Builder().url(url).post(body).build()
        Thread(app.callbacks.MergedRunnable(this, 23, request, callback)).start()
    }

    /**
     * Follows the same pattern for referral status. With no signed-in user, the callback is called
     * synchronously with a null first value, an empty list, false, null progress and a login
     * prompt as the last string, and no request is sent.
     */
    fun fetchReferralStatus(callback: (String?, List<*>, Boolean, InviteeProgress?, String?) -> Unit) {
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return callback(null, emptyList<Any?>(), false, null, "Faça login para ver suas indicações")
        val url = this.functionsBaseUrl + "/getReferralStatus"
        val json = JSONObject().put("uid", uid).toString()
        val body = json.toRequestBody("application/json; charset=utf-8".toMediaType())
        // Sets Content-Type explicitly as well as through the body's media type; the request and
        // its url then go to TaskRunnable2 on a new thread.
        val request = Request.Builder().url(url).post(body).header("Content-Type", "application/json").build()
        Thread(TaskRunnable2(6, url, this@ReferralActivity, request, callback)).start()
    }

    companion object {
        const val DEFAULT_FLAG = 0

        // Converte o erro do resgate em uma mensagem para o usuário
        @JvmStatic
        fun buildRedeemMessage(errorMsg: String?): String {
            val rawMessage = (errorMsg ?: "").trim()
            if (rawMessage.isBlank()) return "Falha ao resgatar. Tente novamente."
            val normalizedMessage = rawMessage.lowercase()
            // Ramos explícitos primeiro
            if (normalizedMessage.contains("autoindica") || normalizedMessage.contains("auto-indica") || normalizedMessage.contains("autoindicação") || normalizedMessage.contains("self")) {
                return "Você não pode usar seu próprio código"
            }
            // Evita vazar mensagens técnicas/HTTP
            val isHttpLike = normalizedMessage.startsWith("erro ") || Pattern.compile(".*\\b(400|401|403|404|409|422|429|500|502|503)\\b.*")
                .matcher(normalizedMessage)
                .matches()
            if (isHttpLike) {
                return "Falha ao resgatar. Tente novamente mais tarde."
            }
            return rawMessage
        }

        @JvmStatic
        fun showRedeemSuccess(activity: ReferralActivity, etInput: EditText, btnResgatar: Button, tvUsedCode: TextView, codeClaimed: String, cardStatus: MaterialCardView) {
            activity.showDialog("Parabéns!", "Parabéns! Seu resgate foi aprovado.\n\nVocê ganhou dias de Premium imediatamente.\nContinue usando o app normalmente para aproveitar o benefício.\n\nCondições:\n• O benefício pode levar alguns instantes para aparecer após o resgate.\n• Sujeito à análise antifraude.\n• Em caso de instabilidade, tente novamente mais tarde.")
            etInput.visibility = View.GONE
            btnResgatar.visibility = View.GONE
            tvUsedCode.text = "Código usado: " + codeClaimed.uppercase()
            cardStatus.visibility = View.VISIBLE
        }

        // Heurísticas de propriedades de build para detectar emuladores
        fun isEmulator(): Boolean {
            val fingerprint = Build.FINGERPRINT
            if (!fingerprint.startsWith("generic")) {
                if (!fingerprint.startsWith("unknown")) {
                    val model = Build.MODEL
                    if (!model.contains("google_sdk")) {
                        val modelLower = model.lowercase()
                        if (!modelLower.contains("droid4x") && !model.contains("Emulator") && !model.contains("Android SDK built for x86") && !Build.MANUFACTURER.contains("Genymotion") && !Build.HOST.startsWith("Build")) {
                            val brand = Build.BRAND
                            // This condition is false only when brand and device both start with
                            // generic, which leads to the true below; otherwise the PRODUCT test
                            // decides.
                            if (!brand.startsWith("generic") || !Build.DEVICE.startsWith("generic")) {
                                return "google_sdk" == Build.PRODUCT
                            }
                            return true
                        }
                        return true
                    }
                    return true
                }
                return true
            }
            return true
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)


            // Inflated without a parent and later passed to setContentView; the cast when building
            // the binding throws ClassCastException unless the layout's root is a
            // ConstraintLayout.
            val viewInflateRaw2 = layoutInflater.inflate(R.layout.activity_referral, null, false)
            val btnBack = viewInflateRaw2.findViewById<ImageView>(R.id.backButton)
            val btnClaim = viewInflateRaw2.findViewById<Button>(R.id.btnClaim)
            val btnCopyCode = viewInflateRaw2.findViewById<Button>(R.id.btnCopyCode)
            val btnRefreshCode = viewInflateRaw2.findViewById<ImageButton>(R.id.btnRefreshCode)
            val btnShareCode = viewInflateRaw2.findViewById<Button>(R.id.btnShareCode)
            val cardStatus = viewInflateRaw2.findViewById<MaterialCardView>(R.id.cardStatus)
            val btnBackInfo = viewInflateRaw2.findViewById<ImageView>(R.id.ic_question)
            val etInput = viewInflateRaw2.findViewById<EditText>(R.id.inputClaimCode)
            val recyclerInvites = viewInflateRaw2.findViewById<RecyclerView>(R.id.recyclerInvites)
            val tvUsedCode = viewInflateRaw2.findViewById<TextView>(R.id.textReferralCode)
            val tvStatus = viewInflateRaw2.findViewById<TextView>(R.id.textStatus)
            val textStatusTitle = viewInflateRaw2.findViewById<TextView>(R.id.textStatusTitle)
            val toolbar = viewInflateRaw2.findViewById<Toolbar>(R.id.toolbar)
            val txtTitle = viewInflateRaw2.findViewById<TextView>(R.id.txt_title)
            // Todas as views obrigatórias do layout precisam existir antes de montar o binding
            this.binding = btnBack?.let { btnBack ->
                btnClaim?.let { btnClaim ->
                    btnCopyCode?.let { btnCopyCode ->
                        btnRefreshCode?.let { btnRefreshCode ->
                            btnShareCode?.let { btnShareCode ->
                                cardStatus?.let { cardStatus ->
                                    btnBackInfo?.let { btnBackInfo ->
                                        etInput?.let { etInput ->
                                            recyclerInvites?.let { recyclerInvites ->
                                                tvUsedCode?.let { tvUsedCode ->
                                                    tvStatus?.let { tvStatus ->
                                                        textStatusTitle?.let { textStatusTitle ->
                                                            toolbar?.let { toolbar ->
                                                                txtTitle?.let { txtTitle ->
                                                                    ReferralBinding(viewInflateRaw2 as ConstraintLayout,btnBack)
                                                                } ?: run {
                                                                    val resources = viewInflateRaw2.resources
                                                                    throw NullPointerException("Missing required view with ID: ".plus(
                                                                        resources.getResourceName(R.id.txt_title)))
                                                                }
                                                            } ?: run {
                                                                val resources = viewInflateRaw2 .resources
                                                                throw NullPointerException("Missing required view with ID: ".plus(
                                                                    resources.getResourceName(R.id.toolbar)))
                                                            }
                                                        } ?: run {
                                                            val resources = viewInflateRaw2 .resources
                                                            throw NullPointerException("Missing required view with ID: ".plus(
                                                                resources.getResourceName(R.id.textStatusTitle)))
                                                        }
                                                    } ?: run {
                                                        val resources = viewInflateRaw2 .resources
                                                        throw NullPointerException("Missing required view with ID: ".plus(
                                                            resources.getResourceName(R.id.textStatus)))
                                                    }
                                                } ?: run {
                                                    val resources = viewInflateRaw2 .resources
                                                    throw NullPointerException("Missing required view with ID: ".plus(
                                                        resources.getResourceName(R.id.textReferralCode)))
                                                }
                                            } ?: run {
                                                val resources = viewInflateRaw2 .resources
                                                throw NullPointerException("Missing required view with ID: ".plus(
                                                    resources.getResourceName(R.id.recyclerInvites)))
                                            }
                                        } ?: run {
                                            val resources = viewInflateRaw2 .resources
                                            throw NullPointerException("Missing required view with ID: ".plus(
                                                resources.getResourceName(R.id.inputClaimCode)))
                                        }
                                    } ?: run {
                                        val resources = viewInflateRaw2 .resources
                                        throw NullPointerException("Missing required view with ID: ".plus(
                                            resources.getResourceName(R.id.ic_question)))
                                    }
                                } ?: run {
                                    val resources = viewInflateRaw2 .resources
                                    throw NullPointerException("Missing required view with ID: ".plus(
                                        resources.getResourceName(R.id.cardStatus)))
                                }
                            } ?: run {
                                val resources = viewInflateRaw2 .resources
                                throw NullPointerException("Missing required view with ID: ".plus(
                                    resources.getResourceName(R.id.btnShareCode)))
                            }
                        } ?: run {
                            val resources = viewInflateRaw2 .resources
                            throw NullPointerException("Missing required view with ID: ".plus(
                                resources.getResourceName(R.id.btnRefreshCode)))
                        }
                    } ?: run {
                        val resources = viewInflateRaw2 .resources
                        throw NullPointerException("Missing required view with ID: ".plus(
                            resources.getResourceName(R.id.btnCopyCode)))
                    }
                } ?: run {
                    val resources = viewInflateRaw2.resources
                    throw NullPointerException("Missing required view with ID: ".plus(
                        resources.getResourceName(R.id.btnClaim)))
                }
            } ?: run {
                // Views are checked from backButton inward, so with several views missing, the
                // exception names the first one in that order, using the full resource name from
                // getResourceName.
                val resources = viewInflateRaw2.resources
                throw NullPointerException("Missing required view with ID: ".plus(
                    resources.getResourceName(R.id.backButton)))
        }

        // Runs only after every required view was found, so a broken layout fails before anything
        // is shown; binding.backButton below needs the assignment above.
        setContentView(viewInflateRaw2 as View)
        // Both navigation icons share ReferralNavClickListener and are told apart by the second
        // argument: 0 for backButton, 1 for the ic_question icon.
        binding.backButton.setOnClickListener(ReferralNavClickListener(this, 0))
        btnBackInfo?.let {
            btnBackInfo.setOnClickListener(ReferralNavClickListener(this, 1))
        }

            val tvCode = tvUsedCode
            val btnRefresh = btnRefreshCode

            val btnResgatar = btnClaim
            val tvStatus2 = tvStatus
            val cardStatus2 = cardStatus
            // Stored in the field so invitesRecycler is reachable after onCreate; the layout
            // manager is set before the adapter.
            this.invitesRecycler = recyclerInvites
            recyclerInvites.setLayoutManager(LinearLayoutManager(this))
            invitesRecycler.setAdapter(invitesAdapter)
            // Copy and share both get the code TextView and this activity and differ only in the
            // last argument.
            btnCopyCode.setOnClickListener(ReferralClickListener(tvCode, this, 0))
            btnShareCode.setOnClickListener(ReferralClickListener(tvCode, this, 1))

        // The claim button's listener receives the code input, the button itself, the status text
        // and card, and the code TextView.
        btnResgatar.setOnClickListener(
            ButtonClickListener(
                etInput,
                this,
                btnResgatar,
                tvStatus2,
                cardStatus2,
                tvCode
            )
        )
            // The daily login record is sent only when a user is signed in; it carries the uid,
            // ANDROID_ID, the isEmulator result and DeviceInfo.macHash.
            val uid = FirebaseAuth.getInstance().currentUser?.uid
            if (uid != null) {
                var deviceId = "unknown"
                try {
                    // A null ANDROID_ID or any exception while reading it leaves the value
                    // "unknown", so the JSON always has a deviceId.
                    deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown"
                } catch (_: Exception) {}
                val isEmulator = isEmulator()
                val macHash = DeviceInfo.macHash(this)
                val url = "$functionsBaseUrl/recordDailyLogin"
                val json = JSONObject()
                    .put("uid", uid).put("deviceId", deviceId)
                    .put("isEmulator", isEmulator).put("macHash", macHash)
                    .toString()
                val body = json.toRequestBody("application/json; charset=utf-8".toMediaType())
                val request = Request.Builder().url(url).post(body).build()
                // Unlike the fetch methods, this passes the JSON text as well as the request to
                // TaskRunnable2, with no callback, and onCreate does not wait for it.
                Thread(TaskRunnable2(5, url, this@ReferralActivity, json, request)).start()
            }
            // The status card starts hidden and the status text empty; the same two views go to
            // the refresh listener and to both fetch callbacks below.
            cardStatus2.visibility = View.GONE
            tvStatus2.text = ""
            btnRefresh.setOnClickListener(ActionClickListener(this, tvCode, tvStatus2, cardStatus2, 6))

            // The code fetch and the status fetch run on separate threads started back to back, so
            // their callbacks may arrive in either order.
            fetchReferralCode(CommentSubmitCallback(this, tvCode, tvStatus2, cardStatus2, 0))

            Log.d(logTag, "fetchReferralStatus: initial load starting")
            // The status callback also gets the claim input and button, in addition to the views
            // given to the code callback.
            fetchReferralStatus(ReferralInvitesCallback(this, tvCode, etInput, btnResgatar, tvStatus2, cardStatus2, 1))
    }
}
