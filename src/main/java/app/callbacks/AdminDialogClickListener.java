/*
 * Handles clicks in two admin dialogs, and the selector given at construction picks which one.
 * With selector 0 the click is an item pick that sets a content scope and then opens a second
 * prompt for a base domain; when OK is pressed, the text field and the scope both go to
 * DialogConfirmListener. Any other selector passes the confirmation to the activity's
 * onDialogConfirmed.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

import com.jalritra.plus.AdminContentsConfigActivity;

public final class AdminDialogClickListener implements DialogInterface.OnClickListener {
    public final int selector;
    public final AdminContentsConfigActivity activity;

    public AdminDialogClickListener(final AdminContentsConfigActivity activity, final int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    public final void onClick(final DialogInterface dialogInterface, final int n) {
        final int selector = this.selector;
        final AdminContentsConfigActivity adminContentsConfigActivity = this.activity;
        switch (selector) {
            default: {
                adminContentsConfigActivity.onDialogConfirmed();
                break;
            }
            case 0: {
                // Maps the picked item index to a scope: 0 gives "all", 1 gives "movie" and 2
                // gives "tv"; any other index keeps "all".
                String s2 = "all";
                if (n != 0) {
                    if (n != 1) {
                        if (n == 2) {
                            s2 = "tv";
                        }
                    }
                    else {
                        s2 = "movie";
                    }
                }
                final EditText text = new EditText(adminContentsConfigActivity);
                // The URI input type fits the soft keyboard to web addresses. The field may be
                // left blank, which the prompt says keeps the current default.
                text.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
                text.setHint("Ex: https://media.example");
                // The negative button has a null listener, so Cancel only closes the dialog and
                // the chosen scope is dropped.
                new androidx.appcompat.app.AlertDialog.Builder(adminContentsConfigActivity).setTitle("Domínio base (viewingLink)").setMessage("Informe o domínio base para os viewingLink ou deixe em branco para manter o padrão atual.").setView(text).setPositiveButton("OK", new DialogConfirmListener(text, 0, adminContentsConfigActivity, s2)).setNegativeButton("Cancelar", null).show();
                break;
            }
        }
    }
}
