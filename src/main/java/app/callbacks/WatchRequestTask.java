/*
 * Runnable that executes an OkHttp request synchronously for the phone player, so it has to run
 * off the main thread. Mode 0 posts a watch record and only logs the HTTP status. Any other mode
 * fetches a watch summary, reads minutesToday from the JSON body and posts the outcome to the
 * activity's UI thread. Every path that gets a response also closes it.
 */
package app.callbacks;

import android.util.Log;

import com.jalritra.plus.PlayerExoActivity;

import java.lang.ref.WeakReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import kotlin.io.CloseableKt;

public final class WatchRequestTask implements Runnable {
    public final int mode;
    public final OkHttpClient client;
    public final Request request;
    public final PlayerExoActivity activity;

    public WatchRequestTask(OkHttpClient okHttpClient, Request request, PlayerExoActivity playerExoActivity, int mode) {
        this.mode = mode;
        this.client = okHttpClient;
        this.request = request;
        this.activity = playerExoActivity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                String logTag = this.activity.logTag;
                WeakReference reference = PlayerExoActivity.currentActivityRef;
                Response response;
                try {
                    // A network or IO failure here is logged and ends the task; there is no
                    // response yet, so nothing needs closing.
                    response = this.client.newCall(this.request).execute();
                } catch (Exception e) {
                    Log.e(logTag, "recordWatch error", e);
                    return;
                }
                try {
                    // A non-2xx status is only logged as a warning. This mode never reads the
                    // body.
                    if (!response.isSuccessful()) {
                        Log.w(logTag, "recordWatch failed: " + response.code());
                    } else {
                        Log.d(logTag, "recordWatch posted (status=" + response.code() + ")");
                    }
                } catch (Throwable t) {
                    // Close the response while keeping the original failure.
                    try {
                        // closeFinally closes the response and attaches any close failure to t as
                        // suppressed. The rethrow then reaches the Exception catch, which logs it.
                        CloseableKt.closeFinally(response, t);
                        throw t;
                    } catch (Exception e) {
                        Log.e(logTag, "recordWatch error", e);
                        return;
                    }
                }
                try {
                    response.close();
                } catch (Exception e) {
                    Log.e(logTag, "recordWatch error", e);
                }
                return;
            }
            default: {
                PlayerExoActivity playerActivity = this.activity;
                String logTag = playerActivity.logTag;
                WeakReference reference = PlayerExoActivity.currentActivityRef;
                Exception error;
                // Labelled block: every failure path breaks out with error set, so one log and one
                // error runnable after the block handle them all. The success path returns from
                // inside.
                failed: {
                    Response response;
                    try {
                        response = this.client.newCall(this.request).execute();
                    } catch (Exception e) {
                        error = e;
                        break failed;
                    }
                    try {
                        ResponseBody responseBody = response.body();
                        String bodyStr;
                        // A missing body becomes the empty string, which then counts as no data.
                        if (responseBody == null || (bodyStr = responseBody.string()) == null) {
                            bodyStr = "";
                        }
                        Log.d(logTag, "[watch] getWatchSummary: http " + response.code() + " bodyLen=" + bodyStr.length());
                        // Only a 2xx status with a non-empty body is parsed. For example, status
                        // 200 with bodyLen=0, or any 500, posts PlayerExoRunnable mode 2.
                        if (response.isSuccessful() && bodyStr.length() > 0) {
                            try {
                                // minutesToday defaults to 0.0 when the key is missing or not
                                // numeric. Invalid JSON throws and posts PlayerExoRunnable mode 1.
                                double optDouble = new JSONObject(bodyStr).optDouble("minutesToday", 0.0d);
                                playerActivity.runOnUiThread(new WatchSummaryTask(playerActivity, optDouble, 1));
                            } catch (Exception e) {
                                Log.e(logTag, "[watch] parse summary error", e);
                                playerActivity.runOnUiThread(new PlayerExoRunnable(playerActivity, 1));
                            }
                        } else {
                            playerActivity.runOnUiThread(new PlayerExoRunnable(playerActivity, 2));
                        }
                    } catch (Throwable t) {
                        // Close the response while keeping the original failure.
                        try {
                            // Failures while reading the body (for example an IO error in
                            // string()) are closed here and rethrown into the shared error path.
                            CloseableKt.closeFinally(response, t);
                            throw t;
                        } catch (Exception e) {
                            error = e;
                            break failed;
                        }
                    }
                    try {
                        // A normal close ends the task. A failure to close is handled like any
                        // other error below.
                        response.close();
                        return;
                    } catch (Exception e) {
                        error = e;
                    }
                }
                // Request failures, body read failures and close failures all end here and post
                // PlayerExoRunnable mode 3.
                Log.e(logTag, "[watch] getWatchSummary error", error);
                playerActivity.runOnUiThread(new PlayerExoRunnable(playerActivity, 3));
                return;
            }
        }
    }

}
