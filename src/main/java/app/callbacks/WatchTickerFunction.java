/*
 * Function0 for the player activity, where the mode picks one of three jobs that read and write
 * the activity's fields directly. Mode 0 returns the video URL, and any mode other than 0 and 1
 * opens the subtitle track picker. Mode 1 starts the watch ticker only when watch recording is
 * enabled. While watchCapEnabled is false, it then either posts the user's uid to watchSummaryUrl
 * on a new thread or sets watchCapEnabled.
 */
package app.callbacks;

import android.util.Log;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.jalritra.plus.PlayerExoActivity;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Functions for PlayerExoActivity.
 *
 * case 0: returns the video URL
 * case 1: starts the watch ticker and, when eligible, fetches the watch summary once
 * default: shows the subtitle track picker
 */
public final class WatchTickerFunction implements kotlin.jvm.functions.Function0<Object> {

    public final int mode;
    public final PlayerExoActivity activity;

    public WatchTickerFunction(PlayerExoActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                return activity.videoUrl;
            case 1: {
                PlayerExoActivity activity = this.activity;
                boolean eligible = activity.watchRecordingEnabled;
                String TAG = activity.logTag;
                if (!eligible) {
                    Log.d(TAG, "[watch] referral not eligible -> ticker not started");
                } else {
                    activity.watchTickerRunning = true;
                    // The first tick runs 30000 ms, that is 30 seconds, after start; this call
                    // posts that run once.
                    activity.watchTickerHandler.postDelayed(activity.watchTickTask, 30000L);
                    Log.d(TAG, "Watch ticker started");
                    if (!activity.watchCapEnabled) {
                        // The summary request also needs referralChecked, plus a signed-in user
                        // with a non-null uid. If the flags are not both true, watchCapEnabled is
                        // set instead, so a later mode-1 call skips this block.
                        if (activity.referralChecked && activity.watchRecordingEnabled) {
                            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                            if (user != null) {
                                String uid = user.getUid();
                                if (uid != null) {
                                    OkHttpClient httpClient = new OkHttpClient();
                                    // The body is built by string concatenation as {"uid":"<uid>"}
                                    // and sent as UTF-8 JSON. WatchRequestTask in mode 1 executes
                                    // the request on its own thread, off the caller's thread.
                                    String payload = "{\"uid\":\"" + uid + "\"}";
                                    RequestBody body = RequestBody.create(payload, MediaType.get("application/json; charset=utf-8"));
                                    Request.Builder postBuilder = new Request.Builder();
                                    postBuilder.url(activity.watchSummaryUrl);
                                    postBuilder.post(body);
                                    Request request = postBuilder.build();
                                    Log.d(TAG, "[watch] fetchWatchSummaryOnce: request -> $watchSummaryUrl payload=$json");
                                    new Thread(new WatchRequestTask(httpClient, request, activity, 1)).start();
                                }
                            }
                        } else {
                            activity.watchCapEnabled = true;
                        }
                    }
                }
                return kotlin.Unit.INSTANCE;
            }
            default:
                PlayerExoActivity activity = this.activity;
                activity.showSubtitleTrackPicker();
                return kotlin.Unit.INSTANCE;
        }
    }
}
