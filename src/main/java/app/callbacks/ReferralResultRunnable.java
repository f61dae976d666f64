/*
 * Applies the outcome of a referral code redemption to ReferralActivity's views. On success it
 * shows the success state with the given message; otherwise it opens an "Ops!" dialog built from
 * the code. In both cases it then runs a ReferralSubmitRunnable through the activity's runTask and
 * posts a BackgroundTask2 of kind 5 for the action button on the UI thread.
 */
package app.callbacks;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.jalritra.plus.ReferralActivity;

public final class ReferralResultRunnable implements Runnable {
    public final boolean success;
    public final ReferralActivity activity;
    public final String code;
    public final EditText codeInput;
    public final Button actionButton;
    public final TextView statusText;
    /**
     * Text shown on success; the code is used only for the failure dialog.
     */
    public final String message;
    public final MaterialCardView card;
    public final TextView messageText;

    public ReferralResultRunnable(boolean success, ReferralActivity referralActivity, String code, EditText editText, Button button, TextView textView, String message, MaterialCardView materialCardView, TextView textView2) {
        this.success = success;
        this.activity = referralActivity;
        this.code = code;
        this.codeInput = editText;
        this.actionButton = button;
        this.statusText = textView;
        this.message = message;
        this.card = materialCardView;
        this.messageText = textView2;
    }

    @Override
    public final void run() {
        if (this.success) {
            ReferralActivity.Companion.showRedeemSuccess(this.activity, this.codeInput, this.actionButton, this.statusText, this.message, this.card);
        } else {
            ReferralActivity referralActivity = this.activity;
            String str = this.code;
            referralActivity.showDialog("Ops!", ReferralActivity.Companion.buildRedeemMessage(str));
        }
        // messageText goes in the second argument position whatever the outcome.
        this.activity.runTask(new ReferralSubmitRunnable(this.activity, this.messageText, this.codeInput, this.actionButton, this.statusText, this.card, 0));
        this.activity.runOnUiThread(new BackgroundTask2(5, this.activity, this.actionButton));
    }
}
