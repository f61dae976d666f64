/*
 * Serves as the Firestore result handler for the admin premium-settings screen, with the branch
 * fixed at construction choosing the behaviour. Branch 1 receives the user's document and reads
 * its role. A non-admin is sent away. An admin gets the form's views bound, four click listeners
 * attached and the config load started. The default branch fills those bound views from a config
 * document and then hides the progress view. Branch 0 only confirms a save and closes the screen.
 */
package app.callbacks

import android.view.View
import android.widget.Toast
import com.google.android.material.button.MaterialButton
import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentSnapshot
import com.jalritra.app.R
import com.jalritra.plus.AdminPremiumConfigActivity
import java.util.Calendar

/**
 * Being a function of one nullable argument, an instance can be handed wherever an (Any?) -> Unit
 * result callback is expected; value is ignored in branch 0.
 */
class AdminPremiumConfigCallback(
    private val branch: Int,
    private val activity: AdminPremiumConfigActivity,
) : (Any?) -> Unit {
    /**
     * The casts of the "data" field to Map<String, Any> cannot be checked at runtime because of
     * type erasure.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?) {
        // 0: config saved, 1: admin role check, else: config document loaded into the form
        when (branch) {
            0 -> {
                activity.progress.visibility = View.GONE
                Toast.makeText(activity, "Configurações salvas", Toast.LENGTH_SHORT).show()
                activity.finish()
            }
            1 -> {
                // Branch 1 expects a DocumentSnapshot; any other value makes this cast throw
                // ClassCastException.
                val snap = value as DocumentSnapshot
                // Role falls back to "user" when "data" is missing or not a map, or when "role" is
                // missing or not a string, so all of these count as non-admin; a role of "editor"
                // is also refused.
                val role = (snap.get("data") as? Map<String, Any>)?.get("role") as? String ?: "user"
                if (role != "admin") {
                    Toast.makeText(activity, "Acesso negado", Toast.LENGTH_SHORT).show()
                    activity.finish()
                } else {
                    // The default branch writes into these fields, so they have to be assigned
                    // here before any config result is applied.
                    activity.etPriceDisplay = activity.findViewById(R.id.etPriceDisplay)
                    activity.etPriceQuarterlyDisplay = activity.findViewById(R.id.etPriceQuarterlyDisplay)
                    activity.etPriceSemiDisplay = activity.findViewById(R.id.etPriceSemiDisplay)
                    activity.etButtonLabel = activity.findViewById(R.id.etButtonLabel)
                    activity.etButtonLabelRenew = activity.findViewById(R.id.etButtonLabelRenew)
                    activity.etHeaderText = activity.findViewById(R.id.etHeaderText)
                    activity.etDescription = activity.findViewById(R.id.etDescription)
                    activity.etBenefitsText = activity.findViewById(R.id.etBenefitsText)
                    activity.etSupportPhone = activity.findViewById(R.id.etSupportPhone)
                    activity.cbPromoEnabled = activity.findViewById(R.id.cbPromoEnabled)
                    activity.etDiscountPercent = activity.findViewById(R.id.etDiscountPercent)
                    activity.cbLimitedEnabled = activity.findViewById(R.id.cbLimitedEnabled)
                    activity.cbRequirePremiumTv = activity.findViewById(R.id.cbRequirePremiumTv)
                    activity.cbEnableIptvButton = activity.findViewById(R.id.cbEnableIptvButton)
                    activity.cbAllowDownloadWithAd = activity.findViewById(R.id.cbAllowDownloadWithAd)
                    activity.etLimitedUntil = activity.findViewById(R.id.etLimitedUntil)
                    activity.btnPickDate = activity.findViewById(R.id.btnPickDate)
                    activity.btnSave = activity.findViewById(R.id.btnSave)
                    activity.btnReload = activity.findViewById(R.id.btnReload)
                    activity.progress = activity.findViewById(R.id.progress)

                    // The second argument (0 to 3) selects the action inside
                    // AdminPremiumClickListener; the time button gets a listener but is not kept
                    // on the activity.
                    activity.btnReload.setOnClickListener(AdminPremiumClickListener(activity, 0))
                    activity.btnSave.setOnClickListener(AdminPremiumClickListener(activity, 1))
                    activity.btnPickDate.setOnClickListener(AdminPremiumClickListener(activity, 2))
                    activity.findViewById<MaterialButton>(R.id.btnPickTime)
                        .setOnClickListener(AdminPremiumClickListener(activity, 3))

                    // The load starts only after every view and listener above is in place.
                    activity.loadConfig()
                }
            }
            else -> {
                val snap = value as DocumentSnapshot
                // A missing or non-map "data" leaves cfg null, so every field below takes its
                // default.
                val cfg = snap.get("data") as? Map<String, Any>
                val priceMonth = cfg?.get("price_display") as? String ?: "R$ 7,90/mês"
                val priceQuarterly = cfg?.get("quarterly_price_display") as? String ?: ""
                val priceSemi = cfg?.get("semi_price_display") as? String ?: ""
                // When both button_label and price_display are absent, the label becomes "Assinar
                // por R$ 7,90/mês", built from the price fallback.
                val btnLabel = cfg?.get("button_label") as? String ?: "Assinar por $priceMonth"
                val btnRenew = cfg?.get("button_label_renew") as? String ?: "Renovar por $priceMonth"
                val headerText = cfg?.get("header_text") as? String ?: "MegaPlay Premium"
                val desc = cfg?.get("description") as? String ?: "Assine e desfrute sem anúncios."
                val benefits = cfg?.get("benefits_text") as? String ?: ""
                val support = cfg?.get("support_phone") as? String ?: ""
                val promo = cfg?.get("promo_enabled") as? Boolean ?: false
                // Firestore numbers may arrive as Long or Double, so any Number is accepted; toInt
                // truncates, turning 12.9 into 12.
                val discount = (cfg?.get("discount_percent") as? Number)?.toInt() ?: 0
                val limited = cfg?.get("limited_time_enabled") as? Boolean ?: false
                val limitedUntil = cfg?.get("limited_until") as? Timestamp
                val requirePremiumTv = cfg?.get("require_premium_tv") as? Boolean ?: false
                // These two flags default to true when absent, unlike the other booleans, which
                // default to false.
                val enableIptvBtn = cfg?.get("enable_iptv_playlist_button") as? Boolean ?: true
                val allowDownloadWithAd = cfg?.get("allow_download_with_ad") as? Boolean ?: true

                activity.etPriceDisplay.setText(priceMonth)
                activity.etPriceQuarterlyDisplay.setText(priceQuarterly)
                activity.etPriceSemiDisplay.setText(priceSemi)
                activity.etButtonLabel.setText(btnLabel)
                activity.etButtonLabelRenew.setText(btnRenew)
                activity.etHeaderText.setText(headerText)
                activity.etDescription.setText(desc)
                activity.etBenefitsText.setText(benefits)
                activity.etSupportPhone.setText(support)
                activity.cbPromoEnabled.isChecked = promo
                // Zero or negative discounts show an empty field: 0 gives "" and 15 gives "15".
                activity.etDiscountPercent.setText(if (discount > 0) discount.toString() else "")
                activity.cbLimitedEnabled.isChecked = limited
                activity.cbRequirePremiumTv.isChecked = requirePremiumTv
                activity.cbEnableIptvButton.isChecked = enableIptvBtn
                activity.cbAllowDownloadWithAd.isChecked = allowDownloadWithAd
                if (limitedUntil != null) {
                    // The Calendar uses the device's default time zone, so the shown time is
                    // local.
                    val cal = Calendar.getInstance().apply { time = limitedUntil.toDate() }
                    // Renders dd/MM/yyyy HH:mm, adding 1 because Calendar.MONTH is zero-based:
                    // month index 2 prints as "03".
                    val txt = String.format("%02d/%02d/%04d %02d:%02d", cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.YEAR), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE))
                    activity.etLimitedUntil.setText(txt)
                    // The tag keeps the exact Timestamp next to the formatted text; it is set to
                    // null in the other case so a previous value does not linger.
                    activity.etLimitedUntil.tag = limitedUntil
                } else {
                    activity.etLimitedUntil.setText("")
                    activity.etLimitedUntil.tag = null
                }
                activity.progress.visibility = View.GONE
            }
        }
    }
}
