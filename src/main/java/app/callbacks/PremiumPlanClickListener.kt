/*
 * Click handler for the premium screen whose integer plan code picks the action: close the screen,
 * go back or return to the start activity, start a checkout request, or select the 1, 3 or 6 month
 * plan. The plan-selection branches write planMonths and priceDisplay on the activity and then
 * refresh its price, button and promo views. The checkout branch therefore sends whatever plan was
 * selected last. Checkout needs a signed-in user, builds a JSON body from the activity's current
 * fields and posts it on a background thread through RequestRunnable, which also receives the
 * loading dialog.
 */
package app.callbacks

import android.content.Intent
import android.view.View
import android.widget.Toast
import app.ads2.LoadingDialog
import com.google.firebase.auth.FirebaseAuth
import com.jalritra.plus.InicioActivity
import com.jalritra.plus.LoginActivity
import com.jalritra.plus.PremiumActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class PremiumPlanClickListener(
    val activity: PremiumActivity,
    val plan: Int,
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (plan) {
            0 -> activity.finish()
            1 -> {
                // When this screen is the task root there is nothing to go back to. The start
                // activity is then launched with NEW_TASK and CLEAR_TOP and this screen finishes;
                // otherwise normal back handling applies.
                if (activity.isTaskRoot) {
                    val intent = Intent(activity, InicioActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    activity.startActivity(intent)
                    activity.finish()
                } else {
                    activity.onBackPressedDispatcher.onBackPressed()
                }
            }
            2 -> {
                val user = FirebaseAuth.getInstance().currentUser
                // Without a signed-in user the login screen opens and no request is made.
                if (user == null) {
                    activity.startActivity(Intent(activity, LoginActivity::class.java))
                    Toast.makeText(activity, "Faça login para continuar", Toast.LENGTH_SHORT).show()
                    return
                }
                val uid = user.uid
                val dialog = LoadingDialog(activity).apply { show("Carregando...") }
                val client = OkHttpClient()

                // Amount example: a displayed price of "R$ 19,90" keeps the digits 1990, giving
                // 1990 cents. A display with no digits, or with digits too large for an Int, gives
                // 0.
                val bodyJson = run {
                    // valor em centavos a partir dos dígitos do preço exibido
                    val amountCents = activity.priceDisplay.filter { it.isDigit() }.takeIf { it.isNotEmpty() }?.toIntOrNull() ?: 0
                    JSONObject().apply {
                        put("uid", uid)
                        put("price_display", activity.priceDisplay)
                        put("button_label", activity.buttonLabel)
                        put("button_label_renew", activity.buttonLabelRenew)
                        put("header_text", activity.headerText)
                        put("description", activity.description)
                        put("amount_cents", amountCents)
                        put("plan_months", activity.planMonths)
                        put("currency", "BRL")
                        put("promo_enabled", activity.promoEnabled)
                        put("discount_percent", activity.discountPercent)
                        put("limited_time_enabled", activity.limitedTimeEnabled)
                        // limited_until is only sent when the activity has a value, and then only
                        // its seconds field is written.
                        activity.limitedUntil?.let { put("limited_until", it.seconds) }
                    }
                }

                val mediaType = "application/json; charset=utf-8".toMediaType()
                val request = Request.Builder()
                    .url(activity.checkoutUrl)
                    .post(bodyJson.toString().toRequestBody(mediaType))
                    .addHeader("Content-Type", "application/json")
                    .build()

                // The request is handed to RequestRunnable on a new thread, so the network work
                // stays off the click handler's thread.
                Thread(RequestRunnable(client, request, activity, dialog, 3)).start()
            }
            3 -> {
                // All three radio states are set explicitly so exactly one stays checked.
                activity.binding.radioMonthly.isChecked = true
                activity.binding.radioQuarterly.isChecked = false
                activity.binding.radioSemiannual.isChecked = false
                activity.planMonths = 1
                activity.priceDisplay = activity.price1Month
                activity.updatePriceViews()
                activity.updateButtonLabel()
                activity.updatePromoViews()
            }
            4 -> {
                activity.binding.radioMonthly.isChecked = false
                activity.binding.radioQuarterly.isChecked = true
                activity.binding.radioSemiannual.isChecked = false
                activity.planMonths = 3
                // A blank 3-month price, meaning empty or whitespace only, falls back to the
                // monthly price.
                activity.priceDisplay = activity.price3Months.takeIf { !it.isBlank() } ?: activity.price1Month
                activity.updatePriceViews()
                activity.updateButtonLabel()
                activity.updatePromoViews()
            }
            else -> {
                // Every code not matched above, including negative codes, lands here and selects
                // the 6-month plan, with the same fallback to the monthly price.
                activity.binding.radioMonthly.isChecked = false
                activity.binding.radioQuarterly.isChecked = false
                activity.binding.radioSemiannual.isChecked = true
                activity.planMonths = 6
                activity.priceDisplay = activity.price6Months.takeIf { !it.isBlank() } ?: activity.price1Month
                activity.updatePriceViews()
                activity.updateButtonLabel()
                activity.updatePromoViews()
            }
        }
    }
}
