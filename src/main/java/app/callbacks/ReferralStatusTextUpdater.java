/*
 * Pushes the outcome of a referral code request into the views. A non-null message is shown as the
 * code. Otherwise an error text is shown, and the card is shown or hidden by whether that text is
 * blank. The two constructors differ only in the order of their last two parameters, and that
 * order alone picks the mode.
 */
package app.callbacks;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;

/**
 * Shows the referral code, or an error message with the card visible when the message is not blank.
 *
 * mode 0 — on success also clears the error text and hides the card
 * mode 1 — on success only sets the code
 */
public final class ReferralStatusTextUpdater implements Runnable {
    public final int mode;
    public final String message;
    public final TextView codeView;
    public final TextView errorView;
    public final MaterialCardView cardView;
    public final String errorMessage;

    public ReferralStatusTextUpdater(String message, TextView codeView, TextView errorView,
                                     MaterialCardView cardView, String errorMessage) {
        this.mode = 0;
        this.message = message;
        this.codeView = codeView;
        this.errorView = errorView;
        this.cardView = cardView;
        this.errorMessage = errorMessage;
    }

    public ReferralStatusTextUpdater(String message, TextView codeView, TextView errorView,
                                     String errorMessage, MaterialCardView cardView) {
        this.mode = 1;
        this.message = message;
        this.codeView = codeView;
        this.errorView = errorView;
        this.errorMessage = errorMessage;
        this.cardView = cardView;
    }

    @Override
    public final void run() {
        int i = this.mode;
        int visibility = View.GONE;
        // Used when the message is null and no error message was given, so in that case the card
        // always ends up visible.
        String defaultError = "Erro ao obter código";
        switch (i) {
            case 0:
                if (this.message != null) {
                    this.codeView.setText(this.message);
                    this.errorView.setText("");
                    this.cardView.setVisibility(View.GONE);
                } else {
                    TextView textView = this.errorView;
                    String err = this.errorMessage;
                    textView.setText(err != null ? err : defaultError);
                    CharSequence text = this.errorView.getText();
                    // Visibility follows the text the view now holds. An error message of only
                    // spaces is blank and hides the card, while a null error falls back to the
                    // default text and shows it. Here 0 and 8 are View.VISIBLE and View.GONE.
                    this.cardView.setVisibility(text != null && !kotlin.text.StringsKt.isBlank(text) ? 0 : 8);
                }
                break;
            default:
                // On success this mode leaves any earlier error text and the card's visibility
                // untouched.
                if (this.message != null) {
                    this.codeView.setText(this.message);
                } else {
                    TextView textView2 = this.errorView;
                    String err2 = this.errorMessage;
                    textView2.setText(err2 != null ? err2 : defaultError);
                    CharSequence text2 = this.errorView.getText();
                    MaterialCardView cv = this.cardView;
                    if (text2 != null && !kotlin.text.StringsKt.isBlank(text2)) visibility = View.VISIBLE;
                    cv.setVisibility(visibility);
                }
                break;
        }
    }
}
