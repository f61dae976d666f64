/*
 * A Runnable that calls reloadDownloads on the stored DownloadsActivity; every kind leads to that
 * same call.
 */
package app.download;

import com.jalritra.plus.downloads.DownloadsActivity;

public final class DownloadsActivityTask implements Runnable {
    public final int kind;
    public final DownloadsActivity activity;

    public DownloadsActivityTask(DownloadsActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        int kind = this.kind;
        DownloadsActivity activity = this.activity;
        switch (kind) {
            case 0:
                int defaultInt = DownloadsActivity.DEFAULT_INT;
                // Runs on whichever thread executes this Runnable; the code that posts it decides
                // which thread that is.
                activity.reloadDownloads();
                break;
            default:
                defaultInt = DownloadsActivity.DEFAULT_INT;
                activity.reloadDownloads();
        }
    }
}
