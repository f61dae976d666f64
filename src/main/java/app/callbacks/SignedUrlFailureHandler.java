/*
 * A Runnable for the series details screen that runs when a signed URL request fails. It closes
 * the loading dialog, logs a warning with the path, and shows a short Portuguese toast. The
 * constructor used picks the variant: (LoadingDialog, String, activity) gives variant 0 for
 * downloads, and (String, LoadingDialog, activity) gives variant 1 for playback. Only the argument
 * order tells the two apart.
 */
package app.callbacks;

import android.util.Log;
import android.widget.Toast;

import app.ads2.LoadingDialog;
import com.jalritra.plus.DetalhesSeriesActivity;

public final class SignedUrlFailureHandler implements Runnable {

    public final int variant;
    public final LoadingDialog signer;
    public final String url;
    public final DetalhesSeriesActivity activity;

    public SignedUrlFailureHandler(LoadingDialog loadingDialog, String url, DetalhesSeriesActivity detalhesSeriesActivity) {
        this.variant = 0;
        this.signer = loadingDialog;
        this.url = url;
        this.activity = detalhesSeriesActivity;
    }

    @Override
    public final void run() {
        switch (this.variant) {
            case 0:
                // The download branch dismisses before logging, while the play branch logs first;
                // either way the dialog closes before the toast.
                this.signer.dismissLoading();
                Log.w("SignedUrlDebug", "Series download: signed URL request failed for path=" + this.url);
                // Toast.makeText needs a thread with a Looper, so this runnable has to be posted
                // where one exists, normally the main thread.
                Toast.makeText(this.activity, "N\u00e3o foi poss\u00edvel gerar link.", Toast.LENGTH_SHORT).show();
                return;
            default:
                Log.w("SignedUrlDebug", "Series play: signed URL request failed for path=" + this.url);
                this.signer.dismissLoading();
                Toast.makeText(this.activity, "Falha ao preparar reprodu\u00e7\u00e3o.", Toast.LENGTH_SHORT).show();
                return;
        }
    }

    /**
     * Builds variant 1, the playback-failure message.
     */
    public SignedUrlFailureHandler(String url, LoadingDialog loadingDialog, DetalhesSeriesActivity detalhesSeriesActivity) {
        this.variant = 1;
        this.url = url;
        this.signer = loadingDialog;
        this.activity = detalhesSeriesActivity;
    }
}
