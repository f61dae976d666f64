/*
 * Applies one result of the referral status fetch to the referral screen. It logs a one-line
 * summary, shows the returned code, hands the invite list to the activity's adapter and switches
 * the progress card by the claimed flag. All inputs and target views are captured at construction,
 * so the runnable can be posted and run later. It changes views, so it must run on the main
 * thread.
 */
package app.callbacks;

import android.view.View;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.jalritra.plus.ReferralActivity;

import java.util.List;

/** Updates the referral UI with the fetchReferralStatus result. */
public final class ReferralStatusRunnable implements Runnable {
    public final ReferralActivity activity;
    public final String resultCode;
    public final List invites;
    public final boolean claimed;
    public final InviteeProgress invitee;
    public final String errorMessage;
    public final TextView statusView;
    public final EditText inputView;
    public final Button actionButton;
    public final TextView progressText;
    public final MaterialCardView progressCard;

    public ReferralStatusRunnable(ReferralActivity activity, String resultCode, List invites, boolean claimed, InviteeProgress invitee, String errorMessage, TextView statusView, EditText inputView, Button actionButton, TextView progressText, MaterialCardView progressCard) {
        this.activity = activity;
        this.resultCode = resultCode;
        this.invites = invites;
        this.claimed = claimed;
        this.invitee = invitee;
        this.errorMessage = errorMessage;
        this.statusView = statusView;
        this.inputView = inputView;
        this.actionButton = actionButton;
        this.progressText = progressText;
        this.progressCard = progressCard;
    }

    @Override
    public final void run() {
        String tag = this.activity.logTag;
        boolean hasInvitee = this.invitee != null;
        String rawCode = this.resultCode;
        String logCode = rawCode != null ? rawCode : "<null>";
        // invites must not be null, because its size is read for the log before any other step.
        int invitesSize = this.invites.size();
        String errMsg = this.errorMessage;
        String logErr = errMsg != null ? errMsg : "<none>";
        StringBuilder builder = new StringBuilder("fetchReferralStatus: result code=").append(logCode).append(", invites=").append(invitesSize).append(", claimed=");
        String logMsg = builder.append(this.claimed).append(", invitee=").append(hasInvitee).append(", error=").append(logErr).toString();
        Log.d(tag, logMsg);
        // A null or blank code leaves the status view showing its previous text; it does not clear
        // it.
        if (rawCode != null && !kotlin.text.StringsKt.isBlank(rawCode)) {
            this.statusView.setText(rawCode);
        }
        this.activity.invitesAdapter.submit(this.invites);
        // Both branches keep the input and the action button visible. Only the progress text and
        // the card depend on claimed.
        if (this.claimed) {
            this.inputView.setVisibility(View.VISIBLE);
            this.actionButton.setVisibility(View.VISIBLE);
            // invitee may be null here and is passed unchanged to the activity's message builder.
            String progressMsg = this.activity.buildInviteeProgressMessage(this.invitee);
            String updateMsg = "UI update: claimed=true, setting progress text='" + progressMsg + "'";
            Log.d(this.activity.logTag, updateMsg);
            this.progressText.setText(progressMsg);
            this.progressCard.setVisibility(View.VISIBLE);
        } else {
            this.inputView.setVisibility(View.VISIBLE);
            this.actionButton.setVisibility(View.VISIBLE);
            this.progressText.setText("");
            this.progressCard.setVisibility(View.GONE);
        }
    }
}
