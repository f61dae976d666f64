/*
 * Click handler for controls on the DownloadsActivity screen, chosen by kind. Kind 0 navigates
 * back. Kinds 1 to 3 set the type filter to all, movies or series. Kind 4 sorts newest first, and
 * any higher kind sorts oldest first. Each filter or sort change is stored on the activity and
 * then followed by a list reload.
 */
package app.download;

import android.content.Intent;
import android.view.View;

import com.jalritra.plus.InicioActivity;
import com.jalritra.plus.downloads.DownloadsActivity;

public final class DownloadsClickListener implements View.OnClickListener {
    public final int kind;
    public final DownloadsActivity activity;

    public DownloadsClickListener(DownloadsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        int kind = this.kind;
        DownloadsActivity activity = this.activity;
        Intent intent;
        switch (kind) {
            case 0:
                int defaultInt = DownloadsActivity.DEFAULT_INT;
                // When this activity is the task root there is no screen below it, so
                // InicioActivity is started and this screen finishes.
                if (activity.isTaskRoot()) {
                    intent = new Intent(activity, InicioActivity.class);
                    // CLEAR_TOP removes any activities above an existing InicioActivity in the
                    // task instead of stacking a new one on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                    activity.finish();
                } else {
                    // Otherwise the back press goes through the dispatcher, so any registered back
                    // callbacks run first.
                    activity.getOnBackPressedDispatcher().onBackPressed();
                }
                break;
            case 1:
                defaultInt = DownloadsActivity.DEFAULT_INT;
                // The new filter is saved on the activity before the reload.
                activity.filter = ListenerAdapter.ALL;
                activity.reloadDownloads();
                break;
            case 2:
                defaultInt = DownloadsActivity.DEFAULT_INT;
                activity.filter = ListenerAdapter.MOVIES;
                activity.reloadDownloads();
                break;
            case 3:
                defaultInt = DownloadsActivity.DEFAULT_INT;
                activity.filter = ListenerAdapter.SERIES;
                activity.reloadDownloads();
                break;
            case 4:
                defaultInt = DownloadsActivity.DEFAULT_INT;
                activity.sortOrder = StoreHelperP.NEWEST;
                activity.reloadDownloads();
                break;
            // Any kind above 4, not just 5, selects oldest first.
            default:
                defaultInt = DownloadsActivity.DEFAULT_INT;
                activity.sortOrder = StoreHelperP.OLDEST;
                activity.reloadDownloads();
        }
    }
}
