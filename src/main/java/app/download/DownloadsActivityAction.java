/*
 * A Kotlin no-argument function that posts a ToastTask to the DownloadsActivity UI thread through
 * runOnUiThread, so it may be invoked off the main thread. The task dismisses the loading dialog
 * and shows a short toast. Kind 0 posts ToastTask kind 0 and any other kind posts kind 1; the two
 * differ only in message text. invoke always returns Unit.
 */
package app.download;

import app.ads2.LoadingDialog;

import com.jalritra.plus.downloads.DownloadsActivity;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class DownloadsActivityAction implements Function0 {
    public final int kind;
    public final DownloadsActivity activity;
    public final LoadingDialog callback;

    public DownloadsActivityAction(int kind, DownloadsActivity activity, LoadingDialog callback) {
        this.kind = kind;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public Object invoke() {
        int kind = this.kind;
        Unit unit = Unit.INSTANCE;
        LoadingDialog dialog = this.callback;
        DownloadsActivity activity = this.activity;
        switch (kind) {
            case 0:
                int defaultInt = DownloadsActivity.DEFAULT_INT;
                // The dialog and toast must be touched on the UI thread, so the work is posted
                // here rather than done directly.
                activity.runOnUiThread(new ToastTask(0, activity, dialog));
                break;
            default:
                defaultInt = DownloadsActivity.DEFAULT_INT;
                activity.runOnUiThread(new ToastTask(1, activity, dialog));
        }
        return unit;
    }
}
