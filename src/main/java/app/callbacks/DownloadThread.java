/*
 * A Runnable with two modes, fixed by the constructor that built it. The series-details mode
 * (variant 0) sends a blocking HEAD request to a URL and posts the success result to the
 * activity's UI thread. The TV-player mode (variant 1) passes its button, string and season and
 * episode numbers to TvPlayerActivity.applyNextEpisodeReady. Both modes share the same fields, and
 * run casts them back to the activity and object type that mode needs. execute() blocks, and
 * Android rejects network calls on the main thread, so the series mode needs a worker thread.
 */
package app.callbacks;

import android.widget.Button;

import com.jalritra.plus.DetalhesSeriesActivity;
import com.jalritra.plus.model.ContentItem;
import com.jalritra.plus.tv.TvPlayerActivity;

import androidx.appcompat.app.AppCompatActivity;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import kotlin.io.CloseableKt;

public final class DownloadThread implements Runnable {
    private final int variant;
    private final int season;
    private final int episode;
    /**
     * Holds a ContentItem in series mode and a Button in player mode; run casts it according to
     * variant.
     */
    private final Object new_series_intent;
    /**
     * In series mode this is the URL to probe; in player mode it is the string passed through to
     * applyNextEpisodeReady.
     */
    private final String poster;
    private final AppCompatActivity activity;

    public DownloadThread(int season, int episode, DetalhesSeriesActivity detalhesSeriesActivity, ContentItem contentItem, String string) {
        this.variant = 0;
        this.poster = string;
        this.activity = detalhesSeriesActivity;
        this.season = season;
        this.episode = episode;
        this.new_series_intent = contentItem;
    }

    @Override
    public final void run() {
        // Variant 0 runs the default arm, since there is no case 0. Variant 1 falls through the
        // empty case 1 and continues past the switch to the player code below.
        switch (this.variant) {
            default: {
                DetalhesSeriesActivity detalhesSeriesActivity = (DetalhesSeriesActivity)this.activity;
                int season = this.season;
                int episode = this.episode;
                ContentItem contentItem = (ContentItem)this.new_series_intent;
                try {
                    Request.Builder builder = new Request.Builder();
                    builder.url(this.poster);
                    // A HEAD request returns only the status and headers, so checking whether the
                    // URL answers does not download the body.
                    builder.method("HEAD", null);
                    Request request = builder.build();
                    // The OkHttpClient comes from the activity's lazily created holder, so
                    // repeated probes share one client.
                    Response response = ((OkHttpClient)detalhesSeriesActivity.lazyInit.getValue()).newCall(request).execute();
                    try {
                        // isSuccessful is true for status codes 200 to 299. For example, a 404
                        // passes false to SeriesEpisodeLinkTask along with the season, episode and
                        // item.
                        final boolean ok = response.isSuccessful();
                        detalhesSeriesActivity.runOnUiThread(new SeriesEpisodeLinkTask(ok, detalhesSeriesActivity, season, episode, contentItem));
                    } catch (Throwable t) {
                        // close the response with the failure attached, then rethrow
                        CloseableKt.closeFinally(response, t);
                        throw t;
                    }
                    // Reached only when posting the task did not throw; closing the response
                    // releases its connection.
                    response.close();
                    return;
                }
                catch (Exception e) {
                    // Any Exception, such as a network failure or a malformed URL, posts
                    // DetalhesSeriesRunner selector 3 (the "not available yet" toast) instead.
                    detalhesSeriesActivity.runOnUiThread(new DetalhesSeriesRunner(detalhesSeriesActivity, 3));
                    return;
                }
            }
            case 1: 
        }
        // Player mode does no I/O; it only passes its stored values through.
        TvPlayerActivity tvPlayerActivity = (TvPlayerActivity)this.activity;
        int episode = this.episode;
        TvPlayerActivity.applyNextEpisodeReady(tvPlayerActivity, (Button)this.new_series_intent, this.poster, this.season, episode);
    }

    public DownloadThread(TvPlayerActivity tvPlayerActivity, Button button, String string, int season, int episode) {
        this.variant = 1;
        this.activity = tvPlayerActivity;
        this.poster = string;
        this.season = season;
        this.episode = episode;
        this.new_series_intent = button;
    }
}
