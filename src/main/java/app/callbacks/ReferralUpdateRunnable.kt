package app.callbacks

import android.view.View
import android.widget.TextView
import com.google.android.material.card.MaterialCardView

/**
 * UI end of ReferralActivity.fetchReferralCode (CommentSubmitCallback modes 0 and 1, which pass
 * the same things in two argument orders): shows the user's referral code, and the server message
 * in the status card, which is hidden when there is no message.
 */
class ReferralUpdateRunnable private constructor(
    private val code: String?,
    private val codeView: TextView,
    private val statusView: TextView,
    private val card: MaterialCardView,
    private val message: String?,
    private val kind: Int,
) : Runnable {

    constructor(code: String?, codeView: TextView, statusView: TextView, message: String?, card: MaterialCardView) :
        this(code, codeView, statusView, card, message, 0)

    constructor(code: String?, codeView: TextView, statusView: TextView, card: MaterialCardView, message: String?) :
        this(code, codeView, statusView, card, message, 1)

    override fun run() {
        if (!code.isNullOrBlank()) codeView.text = code
        if (message.isNullOrBlank()) {
            card.visibility = View.GONE
        } else {
            statusView.text = message
            card.visibility = View.VISIBLE
        }
    }
}
