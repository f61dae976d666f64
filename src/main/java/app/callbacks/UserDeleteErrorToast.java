/*
 * Reports a failed user action on UserAdminActivity: it clears the loading state and shows a long
 * toast with the exception's localized message, worded for a failed deletion when kind is 0 and
 * for a failed notification send otherwise.
 */
package app.callbacks;

import android.widget.Toast;

import com.jalritra.plus.UserAdminActivity;

public final class UserDeleteErrorToast implements Runnable {
    public final int kind;
    public final UserAdminActivity activity;
    public final Exception error;

    public UserDeleteErrorToast(UserAdminActivity activity, Exception error, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.error = error;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        Exception exc = error;
        UserAdminActivity activity = this.activity;
        switch (i) {
            case 0:
                activity.setLoading(false);
                // A null localized message is concatenated as the text null.
                Toast.makeText(activity, "Erro ao excluir: " + exc.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                return;
            default:
                activity.setLoading(false);
                Toast.makeText(activity, "Falha ao enviar notificação: " + exc.getLocalizedMessage(), Toast.LENGTH_LONG).show();
                return;
        }
    }
}
