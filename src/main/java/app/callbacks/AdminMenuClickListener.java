/*
 * Routes a tap on one admin panel menu entry to its screen. Each listener is built with the panel
 * activity and a fixed index, and onClick switches on that index to start the matching activity
 * with an explicit Intent from the panel. Index 7 closes the panel instead of opening anything.
 * Any index outside 0 to 10 falls through to the notifications screen.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import com.jalritra.plus.AdminContentsConfigActivity;
import com.jalritra.plus.AdminMasterCodesActivity;
import com.jalritra.plus.AdminPremiumConfigActivity;
import com.jalritra.plus.AdminSessionsMonitorActivity;
import com.jalritra.plus.ChannelAdminActivity;
import com.jalritra.plus.ManageOrdersActivity;
import com.jalritra.plus.NotificationsActivity;
import com.jalritra.plus.PainelAdminActivity;
import com.jalritra.plus.ProfilePhotoBackfillActivity;
import com.jalritra.plus.ReportsActivity;
import com.jalritra.plus.UpdateAdminActivity;
import com.jalritra.plus.UserAdminActivity;

/** Click listener for the PainelAdminActivity menu options. */
public final class AdminMenuClickListener implements View.OnClickListener {
    /**
     * Position of the menu entry this listener serves. It is fixed at construction, so each entry
     * needs its own instance.
     */
    public final int index;
    public final PainelAdminActivity activity;

    public AdminMenuClickListener(PainelAdminActivity activity, int index) {
        this.index = index;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int i = this.index;
        PainelAdminActivity activity = this.activity;
        // The index is checked only here. A new entry needs its own case, because an unknown
        // index, negative ones included, opens the notifications screen instead of failing.
        switch (i) {
            case 0: activity.startActivity(new Intent(activity, UpdateAdminActivity.class)); break;
            case 1: activity.startActivity(new Intent(activity, ManageOrdersActivity.class)); break;
            case 2: activity.startActivity(new Intent(activity, AdminContentsConfigActivity.class)); break;
            case 3: activity.startActivity(new Intent(activity, AdminPremiumConfigActivity.class)); break;
            case 4: activity.startActivity(new Intent(activity, ProfilePhotoBackfillActivity.class)); break;
            case 5: activity.startActivity(new Intent(activity, ReportsActivity.class)); break;
            case 6: activity.startActivity(new Intent(activity, AdminSessionsMonitorActivity.class)); break;
            case 7: activity.finish(); break;
            case 8: activity.startActivity(new Intent(activity, ChannelAdminActivity.class)); break;
            case 9: activity.startActivity(new Intent(activity, AdminMasterCodesActivity.class)); break;
            case 10: activity.startActivity(new Intent(activity, UserAdminActivity.class)); break;
            default: activity.startActivity(new Intent(activity, NotificationsActivity.class)); break;
        }
    }
}
