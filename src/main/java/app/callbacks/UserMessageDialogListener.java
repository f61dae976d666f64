/*
 * Dialog button listener that reads a title and a message from two EditTexts through
 * AppHelpers.readTrimmedText. If either is empty it shows a toast. Otherwise it passes the target
 * user, the title and the message to UserAdminActivity.runWithAdminToken. Both switch arms do the
 * same thing, so the variant does not change the behaviour.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import app.util.AppHelpers;
import com.jalritra.plus.UserAdminActivity;
import com.jalritra.plus.repository.AdminUser;

public final class UserMessageDialogListener implements DialogInterface.OnClickListener {
    private final int variant;
    private final AdminUser target;
    private final EditText title;
    private final UserAdminActivity activity;
    private final EditText message;

    public UserMessageDialogListener(EditText editText, EditText editText2, UserAdminActivity userAdminActivity, AdminUser adminUser, int variant) {
        this.variant = variant;
        this.title = editText;
        this.message = editText2;
        this.activity = userAdminActivity;
        this.target = adminUser;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.variant) {
            default:
                EditText editText = this.title;
                String text = AppHelpers.INSTANCE.readTrimmedText(editText);
                EditText editText2 = this.message;
                String text2 = AppHelpers.INSTANCE.readTrimmedText(editText2);
                // Both fields are required. If either is empty, a toast is shown and
                // runWithAdminToken is not called; nothing is retried and focus does not move.
                if (text.length() == 0 || text2.length() == 0) {
                    Toast.makeText(this.activity, "Preencha título e mensagem", Toast.LENGTH_SHORT).show();
                } else {
                    // The target comes first, then the title, then the message, and this order has
                    // to match runWithAdminToken's parameters.
                    this.activity.runWithAdminToken(this.target, text, text2);
                }
                return;
            case 0:
                EditText editText3 = this.title;
                String text3 = AppHelpers.INSTANCE.readTrimmedText(editText3);
                EditText editText4 = this.message;
                String text4 = AppHelpers.INSTANCE.readTrimmedText(editText4);
                if (text3.length() == 0 || text4.length() == 0) {
                    Toast.makeText(this.activity, "Preencha título e mensagem", Toast.LENGTH_SHORT).show();
                } else {
                    this.activity.runWithAdminToken(this.target, text3, text4);
                }
                return;
        }
    }
}
