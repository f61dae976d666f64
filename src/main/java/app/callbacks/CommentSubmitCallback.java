/*
 * A single two-argument callback whose constructor mode chooses one of three behaviours, with the
 * stored fields cast to different types in each. Modes 0 and 1 treat the target as a
 * ReferralActivity and pass a code and a message, together with the stored views, to a
 * ReferralUpdateRunnable run on the UI thread. The two modes call different constructor overloads,
 * with the message and the card in swapped positions. Any other mode handles the result of
 * submitting a comment: it re-enables the send button, then on success resets the comments sheet
 * and reloads its comments, or on failure shows a toast.
 */
package app.callbacks;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.jalritra.app.R;
import com.jalritra.plus.ReferralActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import app.feed.CommentsSheet;

public final class CommentSubmitCallback implements Function2<Object, Object, Unit> {
    /**
     * Values other than 0 and 1 select the comment-submission branch.
     */
    public final int mode;
    /**
     * Typed loosely because it is a ReferralActivity in modes 0 and 1 and a MaterialButton
     * otherwise; a mismatched type throws ClassCastException in invoke.
     */
    public final KeyEvent.Callback target;
    public final TextView input;
    /**
     * A TextView in the referral modes, the CommentsSheet otherwise.
     */
    public final Object first;
    /**
     * A MaterialCardView in the referral modes, the user's email String otherwise.
     */
    public final Object second;

    public CommentSubmitCallback(KeyEvent.Callback target, TextView input, Object first, Object second, int mode) {
        this.mode = mode;
        this.target = target;
        this.input = input;
        this.first = first;
        this.second = second;
    }

    /**
     * In the referral modes both arguments are Strings (code, message); otherwise p1 is a Boolean
     * success flag and p2 a nullable error String. Unit is returned in every mode.
     */
    @Override public Unit invoke(Object p1, Object p2) {
        int mode = this.mode;
        Unit unit = Unit.INSTANCE;
        Object second = this.second;
        Object first = this.first;
        KeyEvent.Callback target = this.target;
        switch (mode) {
            case 0: {
                ReferralActivity activity = (ReferralActivity) target;
                TextView codeView = (TextView) first;
                MaterialCardView statusCard = (MaterialCardView) second;
                String code = (String) p1;
                String message = (String) p2;
                // runOnUiThread runs the update at once when already on the UI thread and posts it
                // otherwise, so this callback may be invoked from a background thread.
                activity.runOnUiThread(new ReferralUpdateRunnable(code, this.input, codeView, message, statusCard));
                return unit;
            }
            case 1: {
                ReferralActivity activity2 = (ReferralActivity) target;
                TextView statusView = (TextView) first;
                MaterialCardView statusCard2 = (MaterialCardView) second;
                String code2 = (String) p1;
                String message2 = (String) p2;
                activity2.runOnUiThread(new ReferralUpdateRunnable(code2, this.input, statusView, statusCard2, message2));
                return unit;
            }
            default: {
                MaterialButton sendButton = (MaterialButton) target;
                EditText commentInput = (EditText) this.input;
                CommentsSheet sheet = (CommentsSheet) first;
                String userEmail = (String) second;
                // A null p1 throws NullPointerException when unboxed here.
                boolean success = ((Boolean) p1).booleanValue();
                String errorCode = (String) p2;
                // Re-enabled before the success check, so the user can retry after a failure as
                // well.
                sendButton.setEnabled(true);
                if (success) {
                    commentInput.setText("");
                    sheet.setUserName(null);
                    sheet.setUserPhoto(null);
                    sheet.setUserEmail(userEmail);
                    commentInput.setHint(R.string.hint_add_comment);
                    Context ctx = sheet.getContext();
                    // Hiding the keyboard needs a context; a sheet with no context skips it but
                    // still reloads its comments.
                    Object service = ctx != null ? ctx.getSystemService("input_method") : null;
                    InputMethodManager imm = service instanceof InputMethodManager ? (InputMethodManager) service : null;
                    if (imm != null) imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
                    sheet.loadComments();
                } else {
                    // The toast is skipped if the sheet is no longer attached at this point.
                    String msg = errorCode == null ? "Falha ao comentar" : errorCode;
                    // When present, errorCode itself is the toast text, shown verbatim.
                    Context toastCtx = sheet.getContext();
                    if (toastCtx != null) Toast.makeText(toastCtx, msg, Toast.LENGTH_SHORT).show();
                }
                return unit;
            }
        }
    }
}
