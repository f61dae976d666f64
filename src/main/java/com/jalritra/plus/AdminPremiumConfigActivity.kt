/*
 * Edits the Firestore document app_config/premium from a form. onCreate first reads the signed-in
 * user's users document; loadConfig reads the config into the fields, and saveConfig writes them
 * back. Each read or write shows the progress view and hands its result to
 * AdminPremiumConfigCallback, with a kind number picking the step, and any failure goes to
 * PremiumConfigFailureListener. The offer's end instant is kept as a Timestamp in
 * etLimitedUntil.tag. pickDate and pickTime build on that tag, and saveConfig reads it.
 */
package com.jalritra.plus

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import app.callbacks.AdminPremiumConfigCallback
import app.callbacks.LimitedUntilDateListener
import app.callbacks.PremiumConfigFailureListener

import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.jalritra.app.R

import java.util.Calendar

/**
 * Admin form for app_config/premium: the texts and prices PremiumActivity shows, the promotion
 * and limited-offer settings and the premium-related feature flags. It only edits what the
 * premium screen displays; it grants nothing to anyone.
 */
class AdminPremiumConfigActivity : AppCompatActivity() {

    /**
     * Created on first use, so nothing connects to Firestore until onCreate's lookup.
     */
    val firestore: FirebaseFirestore by lazy { FirebaseFirestore.getInstance() }

    /**
     * These fields are lateinit, so reading one before it is assigned throws. saveConfig and the
     * pickers rely on the form being set up first.
     */
    lateinit var etPriceDisplay: EditText
    lateinit var etPriceQuarterlyDisplay: EditText
    lateinit var etPriceSemiDisplay: EditText
    lateinit var etButtonLabel: EditText
    lateinit var etButtonLabelRenew: EditText
    lateinit var etHeaderText: EditText
    lateinit var etDescription: EditText
    lateinit var etBenefitsText: EditText
    lateinit var etSupportPhone: EditText
    lateinit var cbPromoEnabled: CheckBox
    lateinit var etDiscountPercent: EditText
    lateinit var cbLimitedEnabled: CheckBox
    lateinit var cbRequirePremiumTv: CheckBox
    lateinit var cbEnableIptvButton: CheckBox
    lateinit var cbAllowDownloadWithAd: CheckBox
    /** Shows the limited-offer end; its tag holds the exact Timestamp. */
    lateinit var etLimitedUntil: TextView
    lateinit var btnPickDate: Button
    lateinit var btnSave: Button
    lateinit var btnReload: Button
    lateinit var progress: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_premium_config)
        supportActionBar?.title = "Configuração Premium"
        progress = findViewById(R.id.progress)

        // A missing user closes the screen before any Firestore read.
        val uid = FirebaseAuth.getInstance().currentUser?.uid
        if (uid == null) {
            Toast.makeText(this, "Acesso negado", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        progress.visibility = View.VISIBLE
        val onRole = AdminPremiumConfigCallback(1, this)
        firestore.collection("users").document(uid).get()
            .addOnSuccessListener { doc -> onRole.invoke(doc) }
            .addOnFailureListener(PremiumConfigFailureListener(this, 2))
    }

    /** Fills the form from app_config/premium (defaults where fields are missing). */
    fun loadConfig() {
        progress.visibility = View.VISIBLE
        val onLoaded = AdminPremiumConfigCallback(2, this)
        firestore.collection("app_config").document("premium").get()
            .addOnSuccessListener { doc -> onLoaded.invoke(doc) }
            .addOnFailureListener(PremiumConfigFailureListener(this, 0))
    }

    /**
     * Writes the form back under "data", merged so fields this form does not know are kept. A
     * blank discount is 0 and values outside 0..100 are clamped.
     */
    fun saveConfig() {
        // For example, "150" becomes 100, "-5" becomes 0, and "12.5", "abc" or blank become 0,
        // because toIntOrNull rejects them.
        val discount = (etDiscountPercent.text?.toString()?.trim()?.toIntOrNull() ?: 0).coerceIn(0, 100)
        // The displayed text is not parsed. Only the tag that pickTime sets counts.
        val limitedUntil = etLimitedUntil.tag as? Timestamp
        // An enabled offer needs an end. A disabled offer is saved with whatever tag is present,
        // which may be null.
        if (cbLimitedEnabled.isChecked && limitedUntil == null) {
            Toast.makeText(this, "Escolha a data de término da oferta", Toast.LENGTH_SHORT).show()
            return
        }
        val data = hashMapOf<String, Any?>(
            "price_display" to etPriceDisplay.text?.toString()?.trim().orEmpty(),
            "quarterly_price_display" to etPriceQuarterlyDisplay.text?.toString()?.trim().orEmpty(),
            "semi_price_display" to etPriceSemiDisplay.text?.toString()?.trim().orEmpty(),
            "button_label" to etButtonLabel.text?.toString()?.trim().orEmpty(),
            "button_label_renew" to etButtonLabelRenew.text?.toString()?.trim().orEmpty(),
            "header_text" to etHeaderText.text?.toString()?.trim().orEmpty(),
            "description" to etDescription.text?.toString()?.trim().orEmpty(),
            "benefits_text" to etBenefitsText.text?.toString()?.trim().orEmpty(),
            "support_phone" to etSupportPhone.text?.toString()?.trim().orEmpty(),
            "promo_enabled" to cbPromoEnabled.isChecked,
            "discount_percent" to discount,
            "limited_time_enabled" to cbLimitedEnabled.isChecked,
            "limited_until" to limitedUntil,
            "require_premium_tv" to cbRequirePremiumTv.isChecked,
            "enable_iptv_playlist_button" to cbEnableIptvButton.isChecked,
            "allow_download_with_ad" to cbAllowDownloadWithAd.isChecked
        )
        progress.visibility = View.VISIBLE
        val onSaved = AdminPremiumConfigCallback(0, this)
        // With merge, a null limited_until is written as a null value; it does not remove the
        // field.
        firestore.collection("app_config").document("premium")
            .set(hashMapOf("data" to data), com.google.firebase.firestore.SetOptions.merge())
            .addOnSuccessListener { onSaved.invoke(null) }
            .addOnFailureListener(PremiumConfigFailureListener(this, 1))
    }

    /** Calendar at the chosen end of the offer, or now when none is chosen. */
    private fun limitedCalendar(): Calendar {
        // If no end has been picked yet, the dialogs open at the current date and time.
        val cal = Calendar.getInstance()
        (etLimitedUntil.tag as? Timestamp)?.let { cal.time = it.toDate() }
        return cal
    }

    fun pickDate() {
        val cal = limitedCalendar()
        // The listener gets this same Calendar, so a date chosen there lands on the calendar built
        // from the tag.
        DatePickerDialog(
            this,
            LimitedUntilDateListener(cal, this),
            cal.get(Calendar.YEAR),
            cal.get(Calendar.MONTH),
            cal.get(Calendar.DAY_OF_MONTH)
        ).show()
    }

    /**
     * The day comes from the tag, or from today if there is none. Only the hour and minute change
     * here, and seconds are cleared.
     */
    fun pickTime() {
        val cal = limitedCalendar()
        TimePickerDialog(this, { _, hour, minute ->
            cal.set(Calendar.HOUR_OF_DAY, hour)
            cal.set(Calendar.MINUTE, minute)
            cal.set(Calendar.SECOND, 0)
            // Calendar months start at 0, so the +1 shows January as 01. Hours use a 24-hour
            // clock, matching the true passed to the dialog.
            etLimitedUntil.text = String.format(
                "%02d/%02d/%04d %02d:%02d",
                cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR),
                cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)
            )
            // The tag is set together with the text, so saveConfig stores exactly the instant on
            // screen, with its seconds at zero.
            etLimitedUntil.tag = Timestamp(cal.time)
        }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show()
    }

    companion object {
        const val DEFAULT_VALUE: Int = 0
    }
}
