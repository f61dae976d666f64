package app.callbacks

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import com.jalritra.plus.ReferralActivity

/**
 * After a redeem attempt the referral status is read again, so the screen shows the code, the
 * invites and the claim state as the server now has them (kind passed on to ReferralInvitesCallback).
 */
class ReferralSubmitRunnable(
    val activity: ReferralActivity,
    val statusText: TextView,
    val codeInput: EditText,
    val actionButton: Button,
    val messageText: TextView,
    val card: MaterialCardView,
    val kind: Int
) : Runnable {
    override fun run() {
        activity.fetchReferralStatus(ReferralInvitesCallback(activity, statusText, codeInput, actionButton, messageText, card, kind))
    }
}
