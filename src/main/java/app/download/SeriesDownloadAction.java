/*
 * A Kotlin no-argument function that posts a SeriesToastTask to the DownloadsSeriesDetailActivity
 * UI thread and returns Unit. The task dismisses the loading dialog and shows a short toast. The
 * kinds map crosswise: kind 0 posts SeriesToastTask kind 1, and any other kind posts kind 0.
 */
package app.download;

import app.ads2.LoadingDialog;

import com.jalritra.plus.downloads.DownloadsSeriesDetailActivity;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class SeriesDownloadAction implements Function0 {
    public final int kind;
    public final DownloadsSeriesDetailActivity activity;
    public final LoadingDialog callback; 

    public SeriesDownloadAction(int kind, DownloadsSeriesDetailActivity activity, LoadingDialog callback) {
        this.kind = kind;
        this.activity = activity;
        this.callback = callback;
    }
 
    @Override
    public Object invoke() {
        int kind = this.kind;
        Unit unit = Unit.INSTANCE;
        LoadingDialog dialog = this.callback;
        DownloadsSeriesDetailActivity activity = this.activity;
        switch (kind) {
            case 0:
                int defaultInt = DownloadsSeriesDetailActivity.DEFAULT_INT;
                // Kind 1 reaches SeriesToastTask's default branch, so its message differs from the
                // one for kind 0.
                activity.runOnUiThread(new SeriesToastTask(1, activity, dialog));
                break;
            default:
                defaultInt = DownloadsSeriesDetailActivity.DEFAULT_INT;
                // Kind 0 here selects SeriesToastTask's first branch and its other message.
                activity.runOnUiThread(new SeriesToastTask(0, activity, dialog));
        }
        return unit;
    }
   
}
