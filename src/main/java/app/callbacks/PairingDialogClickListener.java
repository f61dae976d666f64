/*
 * Handles the buttons of the pairing dialogs. The index fixed at construction decides whether a
 * tap only closes the dialog and the pairing screen, or first opens the login screen. The
 * clicked-button argument is ignored, so the index alone selects the outcome.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.content.Intent;

import com.jalritra.plus.LoginActivity;
import com.jalritra.plus.PairingAcceptActivity;

/** Option dialog listener shared by multiple AlertDialogs in PairingAcceptActivity. */
public final class PairingDialogClickListener implements DialogInterface.OnClickListener {
    public final int index;
    public final PairingAcceptActivity activity;

    public PairingDialogClickListener(PairingAcceptActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int i = this.index;
        PairingAcceptActivity activity = this.activity;
        switch (i) {
            case 0: dialog.dismiss(); activity.finish(); break;
            // Indexes 1, 3 and any outside 0 to 6 open login before closing. The remaining indexes
            // only dismiss and finish.
            case 1: activity.startActivity(new Intent(activity, LoginActivity.class)); dialog.dismiss(); activity.finish(); break;
            case 2: dialog.dismiss(); activity.finish(); break;
            case 3: activity.startActivity(new Intent(activity, LoginActivity.class)); dialog.dismiss(); activity.finish(); break;
            case 4: dialog.dismiss(); activity.finish(); break;
            case 5: dialog.dismiss(); activity.finish(); break;
            case 6: dialog.dismiss(); activity.finish(); break;
            default: activity.startActivity(new Intent(activity, LoginActivity.class)); dialog.dismiss(); activity.finish(); break;
        }
    }
}
