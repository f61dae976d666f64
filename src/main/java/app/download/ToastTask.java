/*
 * A Runnable for the DownloadsActivity UI thread that dismisses the loading dialog and then shows
 * a short toast, with the message chosen by kind (0 or any other value).
 */
package app.download;

import android.widget.Toast;

import app.ads2.LoadingDialog;

import com.jalritra.plus.downloads.DownloadsActivity;

public final class ToastTask implements Runnable {
    /**
     * DownloadsActivityAction passes its own kind through unchanged.
     */
    public final int kind;
    public final LoadingDialog callback;
    public final DownloadsActivity activity;

    public ToastTask(int kind, DownloadsActivity activity, LoadingDialog callback) {
        this.kind = kind;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void run() {
        int kind = this.kind;
        DownloadsActivity activity = this.activity;
        LoadingDialog callback = this.callback;
        switch (kind) {
            case 0:
                int defaultInt = DownloadsActivity.DEFAULT_INT;
                // dismiss2 runs first without a guard; if it throws, the toast below is not shown.
                callback.dismiss2();
                Toast.makeText(activity, "Não foi possível preparar o download agora.", Toast.LENGTH_SHORT).show();
                break;
            default:
                defaultInt = DownloadsActivity.DEFAULT_INT;
                callback.dismiss2();
                Toast.makeText(activity, "Não foi possível gerar o link agora.", Toast.LENGTH_SHORT).show();
        }
    }
}
