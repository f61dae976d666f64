/*
 * Applies a referral redemption outcome to ReferralActivity's views, with the outcome fixed by
 * which constructor was used. Kind 0 shows the success state using code as its message; kind 1
 * shows an "Ops!" dialog built from the code. Both then run a ReferralSubmitRunnable through
 * runTask and post a BackgroundTask2 of kind 5 for the action button.
 */
package app.callbacks;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.jalritra.plus.ReferralActivity;

public final class ReferralSubmitTask implements Runnable {
    /**
     * 0 comes from the constructor whose code parameter is fifth and 1 from the one whose code
     * parameter is second; the two also order the views differently.
     */
    public final int kind;
    public final ReferralActivity activity;
    public final Button actionButton;
    public final EditText codeInput;
    public final String code;
    public final MaterialCardView card;
    public final TextView messageText;
    public final TextView statusText;

    public ReferralSubmitTask(ReferralActivity referralActivity, EditText editText, Button button, TextView textView, String code, MaterialCardView materialCardView, TextView textView2) {
        this.kind = 0;
        this.activity = referralActivity;
        this.codeInput = editText;
        this.actionButton = button;
        this.statusText = textView;
        this.code = code;
        this.card = materialCardView;
        this.messageText = textView2;
    }

    public ReferralSubmitTask(ReferralActivity referralActivity, String code, TextView textView, EditText editText, Button button, TextView textView2, MaterialCardView materialCardView) {
        this.kind = 1;
        this.activity = referralActivity;
        this.code = code;
        this.statusText = textView;
        this.codeInput = editText;
        this.actionButton = button;
        this.messageText = textView2;
        this.card = materialCardView;
    }

    @Override
    public final void run() {
        int i = this.kind;
        Button button = this.actionButton;
        EditText editText = this.codeInput;
        ReferralActivity referralActivity = this.activity;
        TextView textView = this.statusText;
        String str = this.code;
        TextView textView2 = this.messageText;
        MaterialCardView materialCardView = this.card;
        switch (i) {
            case 0:
                // code is passed where showRedeemSuccess takes its message text.
                ReferralActivity.Companion.showRedeemSuccess(referralActivity, editText, button, textView, str, materialCardView);
                referralActivity.runTask(new ReferralSubmitRunnable(referralActivity, textView2, editText, button, textView, materialCardView, 0));
                // Posted to the UI thread after runTask has been handed the follow-up.
                referralActivity.runOnUiThread(new BackgroundTask2(5, referralActivity, button));
                return;
            default:
                String buildRedeemMessage = ReferralActivity.Companion.buildRedeemMessage(str);
                referralActivity.showDialog("Ops!", buildRedeemMessage);
                // Here statusText goes second and messageText fifth, the reverse of the order in
                // case 0 and in ReferralResultRunnable.
                referralActivity.runTask(new ReferralSubmitRunnable(referralActivity, textView, editText, button, textView2, materialCardView, 0));
                referralActivity.runOnUiThread(new BackgroundTask2(5, referralActivity, button));
                return;
        }
    }
}
