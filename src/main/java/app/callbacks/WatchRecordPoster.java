/*
 * A Runnable that sends a prebuilt OkHttp request synchronously and logs the HTTP status with the
 * watched minutes, under the player activity's log tag. execute() blocks, so this must run off the
 * Android main thread, where network calls throw NetworkOnMainThreadException.
 */
package app.callbacks;

import android.util.Log;

import com.jalritra.plus.PlayerChannelActivity;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class WatchRecordPoster implements Runnable {

    public final OkHttpClient client;
    public final PlayerChannelActivity context;
    public final double minutes;
    public final Request request;

    public WatchRecordPoster(OkHttpClient okHttpClient, Request request, PlayerChannelActivity playerChannelActivity, double minutes) {
        this.client = okHttpClient;
        this.request = request;
        this.context = playerChannelActivity;
        this.minutes = minutes;
    }

    @Override
    public final void run() {
        OkHttpClient okHttpClient = this.client;
        Request request = this.request;
        PlayerChannelActivity playerChannelActivity = this.context;
        String str = playerChannelActivity.logTag;
        // The minutes value appears only in the log line; nothing here adds it to the request.
        double d = this.minutes;
        // Try-with-resources closes the response and frees its connection. Any status, including
        // 4xx or 5xx, is logged as posted; only thrown exceptions reach the error log.
        try (Response response = okHttpClient.newCall(request).execute()) {
            Log.d(str, "recordWatch posted: " + d + " min (status=" + response.code() + ")");
        } catch (Exception e) {
            Log.e(str, "recordWatch error", e);
        }
    }
}
