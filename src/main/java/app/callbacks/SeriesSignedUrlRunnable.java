package app.callbacks;

import android.util.Log;

import app.ads2.InterstitialAdManager;
import app.ads2.LoadingDialog;
import com.jalritra.plus.DetalhesSeriesActivity;

/**
 * Hands a signed episode URL, which may be null, to SeriesActionInvoker for the given season and
 * episode.
 */
public final class SeriesSignedUrlRunnable implements Runnable {
    public final String signedUrl;
    public final boolean needsConfirm;
    public final boolean cached;
    public final DetalhesSeriesActivity activity;
    public final LoadingDialog player;
    public final int season;
    public final int episode;

    public SeriesSignedUrlRunnable(String signedUrl, boolean needsConfirm, boolean cached, DetalhesSeriesActivity activity, LoadingDialog player, int season, int episode) {
        this.signedUrl = signedUrl;
        this.needsConfirm = needsConfirm;
        this.cached = cached;
        this.activity = activity;
        this.player = player;
        this.season = season;
        this.episode = episode;
    }

    @Override // java.lang.Runnable
    public final void run() {
        String str2 = this.signedUrl;
        // Signed URLs carry access tokens, so only their presence is logged.
        String loggedUrl = str2 == null ? "null" : "[redacted]";
        Log.d("SignedUrlDebug", "Series play: got signedUrl=" + loggedUrl);
        Log.d("SignedUrlDebug", "Series play: using playUrl=" + loggedUrl);
        SeriesActionInvoker seriesActionInvoker = new SeriesActionInvoker(this.player, this.activity, str2, this.season, this.episode, 0);
        // This reduces to needsConfirm or cached, and either one runs the invoker at once.
        // Otherwise the invoker waits for InterstitialAdManager.gatePlay, and there this.cached is
        // always false.
        if (this.needsConfirm && !this.cached || this.cached) {
            seriesActionInvoker.invoke();
        } else {
            InterstitialAdManager.Companion.getInstance(this.activity).gatePlay(this.activity, this.cached, new DispatchingInvoker(seriesActionInvoker, 6));
        }
    }
}
