/*
 * Wraps a Kotlin no-argument callback for DetalhesSeriesActivity that posts a
 * SignedUrlFailureHandler to the UI thread and returns Unit.
 */
package app.callbacks;

import app.ads2.LoadingDialog;
import com.jalritra.plus.DetalhesSeriesActivity;

public final class SeriesPlaybackTask implements kotlin.jvm.functions.Function0 {
    /**
     * Set by the constructor: 0 when the dialog comes before the URL, 1 when the URL comes first.
     */
    public final int kind;
    public final DetalhesSeriesActivity activity;
    public final LoadingDialog player;
    public final String url;

    public SeriesPlaybackTask(DetalhesSeriesActivity detalhesSeriesActivity, LoadingDialog loadingDialog, String url) {
        this.kind = 0;
        this.activity = detalhesSeriesActivity;
        this.player = loadingDialog;
        this.url = url;
    }

    public SeriesPlaybackTask(DetalhesSeriesActivity detalhesSeriesActivity, String url, LoadingDialog loadingDialog) {
        this.kind = 1;
        this.activity = detalhesSeriesActivity;
        this.url = url;
        this.player = loadingDialog;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                this.activity.runOnUiThread(new SignedUrlFailureHandler(this.player, this.url, this.activity));
                return kotlin.Unit.INSTANCE;
            default:
                 // The handler's arguments come in a different order than in case 0, so the two
                 // kinds reach different SignedUrlFailureHandler constructors.
                 this.activity.runOnUiThread(new SignedUrlFailureHandler(this.url, this.player, this.activity));
                return kotlin.Unit.INSTANCE;
        }
    }
}
