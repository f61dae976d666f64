/*
 * Click listener for the home screen's navigation controls, where the stored action number selects
 * the destination. Actions 0 and 4 open the profile when a Firebase user is signed in and the
 * login screen otherwise, and 1 and 3 both open the premium screen. Action 2 opens the chat list,
 * while 5 opens search and 6 opens downloads, each with the transition animation overridden. Any
 * other value opens the TV pairing screen.
 */
package app.callbacks;

import android.content.Intent;
import android.os.Build;
import android.view.View;

import com.google.firebase.auth.FirebaseAuth;
import com.jalritra.plus.ChatListActivity;
import com.jalritra.plus.InicioActivity;
import com.jalritra.plus.LoginActivity;
import com.jalritra.plus.PairingAcceptActivity;
import com.jalritra.plus.PremiumActivity;
import com.jalritra.plus.ProfileActivity;
import com.jalritra.plus.SearchActivity;
import com.jalritra.plus.downloads.DownloadsActivity;

import app.platform.PlatformCompat;

/**
 * Navigation click handler for InicioActivity.
 */
public final class NavigationClickListener implements View.OnClickListener {

    public final int action;
    public final InicioActivity activity;

    public NavigationClickListener(InicioActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (action) {
            case 0:
                // The sign-in check runs at click time, so the choice follows the current user
                // even if it changed after the listener was created.
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    activity.startActivity(new Intent(activity, ProfileActivity.class));
                } else {
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                }
                break;
            case 1:
                activity.startActivity(new Intent(activity, PremiumActivity.class));
                break;
            case 2:
                activity.startActivity(new Intent(activity, ChatListActivity.class));
                break;
            case 3:
                activity.startActivity(new Intent(activity, PremiumActivity.class));
                break;
            case 4:
                if (FirebaseAuth.getInstance().getCurrentUser() != null) {
                    activity.startActivity(new Intent(activity, ProfileActivity.class));
                } else {
                    activity.startActivity(new Intent(activity, LoginActivity.class));
                }
                break;
            case 5:
                activity.startActivity(new Intent(activity, SearchActivity.class));
                // Passing zero for both animation resources turns off the enter and exit
                // animations, so search appears without a transition.
                activity.overridePendingTransition(0, 0);
                break;
            case 6:
                activity.startActivity(new Intent(activity, DownloadsActivity.class));
                // On API 34 and above the transition goes through
                // PlatformCompat.overrideTransition instead of overridePendingTransition, which
                // that API level deprecates. Older versions pass zero for both animations.
                if (Build.VERSION.SDK_INT >= 34) {
                    PlatformCompat.overrideTransition(activity);
                    break;
                } else {
                    activity.overridePendingTransition(0, 0);
                    break;
                }
            default:
                activity.startActivity(new Intent(activity, PairingAcceptActivity.class));
                break;
        }
    }
}
