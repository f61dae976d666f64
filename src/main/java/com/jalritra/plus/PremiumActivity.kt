package com.jalritra.plus

import android.os.Bundle
import android.provider.Settings
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import app.ads.CallbackDispatcher
import app.ads2.LoadingDialog
import app.callbacks.ErrorRouter
import app.callbacks.PremiumPlanClickListener
import app.callbacks.PromoCountdownTimer

import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.jalritra.app.databinding.ActivityPremiumBinding

import device.getMacHash

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

import org.json.JSONObject

import java.util.Locale

/**
 * Premium plans (1, 3 or 6 months) with the texts and prices of app_config/premium, the user's
 * plan status and payment history from users/{uid}, checkout through the payment endpoint and
 * master-code redemption through claimMasterCode. Premium itself only ever comes from the
 * server, which writes the user document this screen reads.
 */
class PremiumActivity : AppCompatActivity() {

    lateinit var binding: ActivityPremiumBinding

    val functionsBaseUrl = "https://functions.example"
    val checkoutUrl = "$functionsBaseUrl/createPremiumCheckout"
    val defaultStatusText = "Você ainda não é Premium."

    var monthlyPrice: String = "R\$ 7,90/mês"
    var quarterlyPrice: String = ""
    var semiPrice: String = ""
    var selectedMonths: Int = 1
    var selectedPrice: String = monthlyPrice
    var buttonLabel: String = "Assinar por $monthlyPrice"
    var renewButtonLabel: String = "Renovar por $monthlyPrice"
    var headerText: String = "MegaPlay Premium"
    var descriptionText: String = "Assine e desfrute sem anúncios."
    var benefitsText: String = ""
    var promoEnabled: Boolean = false
    var discountPercent: Int = 0
    var limitedTimeEnabled: Boolean = false
    var limitedUntil: Timestamp? = null
    /** Read from users/{uid}: premium with an expiry still ahead. */
    var premiumActive: Boolean = false

    // Names the plan buttons and the checkout body use for the same values.
    var planMonths: Int
        get() = selectedMonths
        set(value) { selectedMonths = value }
    var priceDisplay: String
        get() = selectedPrice
        set(value) { selectedPrice = value }
    val price1Month: String get() = monthlyPrice
    val price3Months: String get() = quarterlyPrice
    val price6Months: String get() = semiPrice
    val buttonLabelRenew: String get() = renewButtonLabel
    val description: String get() = descriptionText

    private var promoTimer: PromoCountdownTimer? = null
    private val httpClient = OkHttpClient()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPremiumBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.title = headerText

        binding.buttonBack.setOnClickListener(PremiumPlanClickListener(this, 1))
        binding.buttonSubscribe.setOnClickListener(PremiumPlanClickListener(this, 2))
        binding.radioMonthly.setOnClickListener(PremiumPlanClickListener(this, 3))
        binding.radioQuarterly.setOnClickListener(PremiumPlanClickListener(this, 4))
        binding.radioSemiannual.setOnClickListener(PremiumPlanClickListener(this, 5))
        binding.buttonRedeemCode.setOnClickListener { showRedeemDialog() }

        binding.headerView.text = headerText
        binding.descriptionView.text = descriptionText
        binding.textPlanStatus.text = defaultStatusText
        binding.radioMonthly.isChecked = true
        updatePriceViews()
        updateButtonLabel()
        loadConfig()
    }

    /** Texts and prices from app_config/premium; app.callback.CallbackDispatcher kind 18 applies them. */
    fun loadConfig() {
        val onConfig = app.callback.CallbackDispatcher(this, 18)
        FirebaseFirestore.getInstance().collection("app_config").document("premium").get()
            .addOnSuccessListener { doc ->
                onConfig.invoke(doc)
                binding.descriptionView.text = descriptionText
            }
            .addOnFailureListener {
                // Without the config the defaults stay; the status is still read.
                checkPremiumStatus()
            }
    }

    /**
     * Reads users/{uid}: the plan status and history are shown by CallbackDispatcher kind 23, and
     * premiumActive picks the subscribe or renew label.
     */
    fun checkPremiumStatus() {
        val uid = FirebaseAuth.getInstance().currentUser?.uid
        if (uid == null) {
            premiumActive = false
            binding.textPlanStatus.text = defaultStatusText
            updateButtonLabel()
            return
        }
        binding.errorView.visibility = View.GONE
        val onStatus = CallbackDispatcher(23, this, selectedPrice)
        FirebaseFirestore.getInstance().collection("users").document(uid).get()
            .addOnSuccessListener { doc ->
                val data = doc.get("data") as? Map<*, *>
                val expiry = data?.get("premium_expiry") as? Timestamp
                premiumActive = (data?.get("premium") as? Boolean ?: false) &&
                    expiry != null && expiry.toDate().time > System.currentTimeMillis()
                onStatus.invoke(doc)
                updateButtonLabel()
            }
            .addOnFailureListener(ErrorRouter(this, 9))
    }

    /** Plan prices on the radio buttons and the selected price; empty plans are hidden. */
    fun updatePriceViews() {
        binding.radioMonthly.text = "Mensal · $monthlyPrice"
        binding.radioQuarterly.text = "Trimestral · $quarterlyPrice"
        binding.radioSemiannual.text = "Semestral · $semiPrice"
        binding.radioQuarterly.visibility = if (quarterlyPrice.isBlank()) View.GONE else View.VISIBLE
        binding.radioSemiannual.visibility = if (semiPrice.isBlank()) View.GONE else View.VISIBLE
        binding.priceText.text = selectedPrice
    }

    /** Subscribe or renew label for the selected plan's price. */
    fun updateButtonLabel() {
        val label = if (premiumActive) "Renovar por $selectedPrice" else "Assinar por $selectedPrice"
        // A label set in the config is used as is for the monthly plan, whose price it was written for.
        val configured = if (premiumActive) renewButtonLabel else buttonLabel
        binding.buttonSubscribe.text = if (selectedMonths == 1 && configured.isNotBlank()) configured else label
    }

    /** Discount badge while a promotion is on. */
    fun updatePromoViews() {
        if (promoEnabled && discountPercent > 0) {
            binding.promoText.visibility = View.VISIBLE
            binding.promoText.text = String.format(Locale.getDefault(), "%d%% OFF", discountPercent)
        } else {
            binding.promoText.visibility = View.GONE
        }
    }

    /** Countdown to the end of a limited-time offer; an offer already over hides it. */
    fun updateLimitedOfferViews() {
        promoTimer?.cancel()
        promoTimer = null
        val until = limitedUntil
        val remaining = if (until != null) until.toDate().time - System.currentTimeMillis() else 0L
        if (limitedTimeEnabled && remaining > 0L) {
            binding.promoTimerText.visibility = View.VISIBLE
            promoTimer = PromoCountdownTimer(remaining, this).also { it.start() }
        } else {
            binding.promoTimerText.visibility = View.GONE
        }
    }

    /** Called by the countdown when the offer ends. */
    fun onPromoFinished() {
        limitedTimeEnabled = false
        promoTimer = null
        updatePromoViews()
    }

    /** Asks for a master code and sends it to claimMasterCode. */
    fun showRedeemDialog() {
        if (FirebaseAuth.getInstance().currentUser == null) {
            Toast.makeText(this, "Faça login para resgatar", Toast.LENGTH_SHORT).show()
            return
        }
        val input = EditText(this)
        input.hint = "Código"
        input.filters = arrayOf(InputFilter.AllCaps())
        AlertDialog.Builder(this)
            .setTitle("Resgatar código")
            .setView(input)
            .setPositiveButton("Resgatar") { dialog, _ ->
                val code = input.text?.toString()?.trim().orEmpty()
                dialog.dismiss()
                if (code.isNotEmpty()) redeemMasterCode(code)
            }
            .setNegativeButton("Cancelar", null)
            .show()
    }

    /**
     * The server checks the code and, when it is good, writes the premium period into the user
     * document; the status is then read again from there.
     */
    fun redeemMasterCode(code: String) {
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return
        val deviceId = try {
            Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID) ?: "unknown"
        } catch (_: Exception) { "unknown" }
        val payload = JSONObject()
            .put("uid", uid)
            .put("code", code)
            .put("deviceId", deviceId)
            .put("isEmulator", ReferralActivity.isEmulator())
            .put("macHash", getMacHash(this))
            .toString()
        val request = Request.Builder()
            .url("$functionsBaseUrl/claimMasterCode")
            .post(payload.toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()
        val loading = LoadingDialog(this)
        loading.show("Resgatando...")
        Thread {
            var ok = false
            var message: String? = null
            try {
                httpClient.newCall(request).execute().use { response ->
                    val body = response.body?.string().orEmpty()
                    val json = try { JSONObject(body) } catch (_: Exception) { JSONObject() }
                    ok = response.isSuccessful && json.optBoolean("ok", false)
                    message = json.optString("message", "").ifBlank { json.optString("error", "") }.ifBlank { null }
                }
            } catch (e: Exception) {
                message = e.message
            }
            runOnUiThread {
                loading.dismiss2()
                if (ok) {
                    Toast.makeText(this, message ?: "Código resgatado!", Toast.LENGTH_LONG).show()
                    checkPremiumStatus()
                } else {
                    AlertDialog.Builder(this)
                        .setTitle("Ops!")
                        .setMessage(message ?: "Não foi possível resgatar o código.")
                        .setPositiveButton("OK", null)
                        .show()
                }
            }
        }.start()
    }

    /** Back from the checkout page: the server may have written the new plan by now. */
    override fun onRestart() {
        super.onRestart()
        checkPremiumStatus()
    }

    override fun onDestroy() {
        promoTimer?.cancel()
        promoTimer = null
        super.onDestroy()
    }

    companion object {
        const val UNSET: Int = 0
        const val DEFAULT_INT: Int = 0
        const val flags: Int = 0
    }
}
