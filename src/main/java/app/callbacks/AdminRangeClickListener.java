/*
 * Runs one admin action on the captured AdminUser when clicked. The int kind chosen at
 * construction decides which UserAdminActivity method runs and with which number. The captured
 * dialog is dismissed after the action returns.
 */
package app.callbacks;

import android.view.View;

import com.jalritra.plus.UserAdminActivity;
import com.jalritra.plus.repository.AdminUser;

/** Click listeners das opcoes de administracao da UserAdminActivity
 *  (10 variantes, discriminadas por kind): cada uma executa uma acao
 *  sobre o usuario capturado e depois fecha o dialog. */
public final class AdminRangeClickListener implements View.OnClickListener {

    /**
     * Kinds 0 to 5 call extendPremium with 7, 14, 21, 30, 90 and 180. Kinds 6 to 8 call
     * confirmSendTest with 3, 4 and 6.
     */
    public final int kind;
    public final UserAdminActivity activity;
    public final AdminUser user;
    public final androidx.appcompat.app.AlertDialog dialog;

    public AdminRangeClickListener(UserAdminActivity activity, AdminUser user, androidx.appcompat.app.AlertDialog dialog, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.user = user;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Each branch calls the activity method before dismiss, so if that method throws, the
        // dialog stays open.
        switch (kind) {
            case 0 -> {
                activity.extendPremium(user, 7);
                dialog.dismiss();
            }
            case 1 -> {
                activity.extendPremium(user, 14);
                dialog.dismiss();
            }
            case 2 -> {
                activity.extendPremium(user, 21);
                dialog.dismiss();
            }
            case 3 -> {
                activity.extendPremium(user, 30);
                dialog.dismiss();
            }
            case 4 -> {
                activity.extendPremium(user, 90);
                dialog.dismiss();
            }
            case 5 -> {
                activity.extendPremium(user, 180);
                dialog.dismiss();
            }
            case 6 -> {
                activity.confirmSendTest(user, 3);
                dialog.dismiss();
            }
            case 7 -> {
                activity.confirmSendTest(user, 4);
                dialog.dismiss();
            }
            case 8 -> {
                activity.confirmSendTest(user, 6);
                dialog.dismiss();
            }
            // Any kind outside 0 to 8 lands here and opens the premium date picker. For example,
            // both 9 and -1 do.
            default -> {
                activity.showPremiumDatePicker(user);
                dialog.dismiss();
            }
        }
    }
}
