/*
 * Dialog button listener that confirms granting premium to an admin-managed user. The mode sets
 * both the notification title and the next step. Modes 0 and 1 use the regular "Premium Ativado!"
 * title, and every other mode uses the test-premium title. Modes 0 and 2 open the notification
 * editor, and all other modes go straight to runWithAdminToken. The plan label is passed on
 * unchanged in every case.
 */
package app.callbacks;

import android.content.DialogInterface;

import com.jalritra.plus.UserAdminActivity;
import com.jalritra.plus.repository.AdminUser;

/**
 * Dialog button handler for premium activation in UserAdminActivity.
 *
 * case 0: showNotificationEditor(user, "🎉 Premium Ativado!", ...)
 * case 1: runWithAdminToken(user, "🎉 Premium Ativado!", ...)
 * case 2: showNotificationEditor(user, "🎉 Premium de Teste Ativado!", ...)
 * default: runWithAdminToken(user, "🎉 Premium de Teste Ativado!", ...)
 */
public final class PremiumConfirmListener implements DialogInterface.OnClickListener {

    public final int mode;
    public final UserAdminActivity activity;
    public final AdminUser user;
    public final String planLabel;

    public PremiumConfirmListener(UserAdminActivity activity, AdminUser user, String planLabel, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.user = user;
        this.planLabel = planLabel;
    }

    /**
     * Stores the same four values as the constructor above, taking the arguments in a different
     * order; its first int argument is not kept.
     */
    public PremiumConfirmListener(int unused, int mode, UserAdminActivity activity, AdminUser user, String planLabel) {
        this.mode = mode;
        this.activity = activity;
        this.user = user;
        this.planLabel = planLabel;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int mode = this.mode;
        String planLabel = this.planLabel;
        AdminUser user = this.user;
        UserAdminActivity activity = this.activity;
        switch (mode) {
            case 0:
                activity.showNotificationEditor(user, "🎉 Premium Ativado!", planLabel);
                break;
            case 1:
                activity.runWithAdminToken(user, "🎉 Premium Ativado!", planLabel);
                break;
            case 2:
                activity.showNotificationEditor(user, "🎉 Premium de Teste Ativado!", planLabel);
                break;
            default:
                activity.runWithAdminToken(user, "🎉 Premium de Teste Ativado!", planLabel);
                break;
        }
    }
}
