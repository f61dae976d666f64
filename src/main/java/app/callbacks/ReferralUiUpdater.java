/*
 * Runnable that applies one batch of referral data to views captured in its constructor, so it
 * must run on the main thread. It replaces the status text only when the given text is non-blank,
 * and always submits the item list to the activity's invites adapter. It then shows or removes the
 * progress card according to hasItems.
 */
package app.callbacks;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.jalritra.plus.ReferralActivity;

import java.util.List;

import kotlin.text.StringsKt;

/**
 * Runnable that updates the referral panel UI.
 */
public final class ReferralUiUpdater implements Runnable {

    public final String text;
    public final TextView statusView;
    public final ReferralActivity activity;
    public final List items;
    public final boolean hasItems;
    public final EditText inputField;
    public final Button actionButton;
    public final TextView labelView;
    public final InviteeProgress referralInfo;
    public final MaterialCardView infoCard;

    public ReferralUiUpdater(String text, TextView textView, ReferralActivity referralProgressActivity, List items, boolean hasItems, EditText editText, Button button, TextView textView2, InviteeProgress referralInfo, MaterialCardView materialCardView) {
        this.text = text;
        this.statusView = textView;
        this.activity = referralProgressActivity;
        this.items = items;
        this.hasItems = hasItems;
        this.inputField = editText;
        this.actionButton = button;
        this.labelView = textView2;
        this.referralInfo = referralInfo;
        this.infoCard = materialCardView;
    }

    @Override
    public final void run() {
        String dtoText = this.text;
        // A null or blank text leaves the current status text unchanged rather than clearing it.
        if (dtoText != null) {
            if (!StringsKt.isBlank(dtoText)) {
                statusView.setText(dtoText);
            }
        }
        ReferralActivity activity = this.activity;
        activity.invitesAdapter.submit(items);
        boolean hasItems = this.hasItems;
        View inputField = this.inputField;
        View actionButton = this.actionButton;
        TextView labelView = this.labelView;
        View infoCard = this.infoCard;
        // Both branches make the input field and the button visible; only the label and the card
        // differ. With items, the label shows the message built from referralInfo and the card is
        // shown. Without items, the label is emptied and the card is set to GONE, so it takes no
        // layout space.
        if (hasItems) {
            inputField.setVisibility(View.VISIBLE);
            actionButton.setVisibility(View.VISIBLE);
            labelView.setText(activity.buildInviteeProgressMessage(referralInfo));
            infoCard.setVisibility(View.VISIBLE);
            return;
        }
        inputField.setVisibility(View.VISIBLE);
        actionButton.setVisibility(View.VISIBLE);
        labelView.setText("");
        infoCard.setVisibility(View.GONE);
    }
}
