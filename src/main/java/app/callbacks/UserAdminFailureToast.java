/*
 * Runnable that ends the admin screen's loading state and then shows a long toast with the failure
 * message; both mode values do the same. It changes UI and shows a toast, so it must run on the
 * main thread. A null message appears as "Falha: null".
 */
package app.callbacks;

import android.widget.Toast;

import com.jalritra.plus.UserAdminActivity;

public final class UserAdminFailureToast implements Runnable {
    public final int mode;
    public final UserAdminActivity activity;
    /** The failure's message, shown after "Falha: ". */
    public final String message;

    public UserAdminFailureToast(UserAdminActivity activity, String message, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.message = message;
    }

    @Override public void run() {
        int mode = this.mode;
        UserAdminActivity activity = this.activity;
        switch (mode) {
            case 0: {
                activity.setLoading(false);
                Toast.makeText(activity, "Falha: " + message, Toast.LENGTH_LONG).show();
                return;
            }
            default: {
                activity.setLoading(false);
                Toast.makeText(activity, "Falha: " + message, Toast.LENGTH_LONG).show();
                return;
            }
        }
    }
}
