/*
 * Click listener for the profile screen. Its mode selects the action: start the premium screen, go
 * back through the back-press dispatcher, start downloads, or, for any other mode, start the
 * personal list screen. Each screen is started with a plain explicit Intent carrying no extras.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import com.jalritra.plus.MinhaListaActivity;
import com.jalritra.plus.PremiumActivity;
import com.jalritra.plus.ProfileActivity;
import com.jalritra.plus.downloads.DownloadsActivity;

/**
 * Click handler for ProfileActivity.
 *
 * case 0: start PremiumActivity
 * case 1: dispatch a back press
 * case 2: start DownloadsActivity
 * default: start MinhaListaActivity
 */
public final class ProfileNavClickListener implements View.OnClickListener {

    public final int mode;
    public final ProfileActivity activity;

    public ProfileNavClickListener(ProfileActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        ProfileActivity activity = this.activity;
        switch (mode) {
            case 0:
                activity.startActivity(new Intent(activity, PremiumActivity.class));
                break;
            case 1:
                // Going through the dispatcher lets registered back callbacks handle the press
                // before the default back behaviour.
                activity.getOnBackPressedDispatcher().onBackPressed();
                break;
            case 2:
                activity.startActivity(new Intent(activity, DownloadsActivity.class));
                break;
            default:
                activity.startActivity(new Intent(activity, MinhaListaActivity.class));
                break;
        }
    }
}
