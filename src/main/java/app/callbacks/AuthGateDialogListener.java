/*
 * Dialog button handler for the movie details screen that sends the user to login or to the
 * premium screen, depending on a mode fixed at construction. Mode 0 goes to login and mode 1 to
 * premium. Any other mode checks the current Firebase user at click time. Each branch dismisses
 * the dialog after starting the activity.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;
import com.jalritra.plus.DetalhesFilmeActivity;
import com.jalritra.plus.LoginActivity;
import com.jalritra.plus.PremiumActivity;

public final class AuthGateDialogListener implements DialogInterface.OnClickListener {
    /**
     * Picks the branch in onClick: 0 and 1 are fixed targets, and every other value chooses the
     * target from the sign-in state.
     */
    public final int mode;
    public final DetalhesFilmeActivity activity;

    public AuthGateDialogListener(DetalhesFilmeActivity detalhesFilmeActivity, int mode) {
        this.mode = mode;
        this.activity = detalhesFilmeActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                Intent intent = new Intent(this.activity, LoginActivity.class);
                // The default branch sets the same from_download extra, so both login paths start
                // LoginActivity with identical intents.
                intent.putExtra("from_download", true);
                this.activity.startActivity(intent);
                dialogInterface.dismiss();
                break;
            case 1:
                this.activity.startActivity(new Intent(this.activity, PremiumActivity.class));
                dialogInterface.dismiss();
                break;
            default:
                // A null current user means signed out and leads to login; a signed-in user goes
                // straight to premium. The check runs on each click, so it reflects the state when
                // the button is pressed, not when the dialog was built.
                if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                    Intent intent2 = new Intent(this.activity, LoginActivity.class);
                    intent2.putExtra("from_download", true);
                    this.activity.startActivity(intent2);
                } else {
                    this.activity.startActivity(new Intent(this.activity, PremiumActivity.class));
                }
                dialogInterface.dismiss();
                break;
        }
    }

}
