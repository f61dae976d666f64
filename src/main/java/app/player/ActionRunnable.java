package app.player;

import android.util.Log;

import app.ads2.OpenSubtitlesRepo;

import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One Runnable type for several jobs; the action value picks the branch, and target must be of the
 * type that branch casts to. Action 1 asks the subtitle function to prepare a subtitle (the body
 * is a JSON request body). The library-internal actions are kept in ActionRunnableLibrary.
 */
public final class ActionRunnable implements Runnable {

    public final int action;

    public final Object target;

    public ActionRunnable(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.action;
        String bodyText = null;
        switch (i) {
            case 1:
                RequestBody requestBody = (RequestBody) this.target;
                // Any Exception from building, sending or reading the call is logged, and run
                // returns. A Throwable that is not an Exception propagates out.
                try {
                    Request.Builder builder = new Request.Builder();
                    builder.url("https://functions.example/ensureSubtitle");
                    builder.header("Accept", "application/json");
                    builder.post(requestBody);
                    // try-with-resources closes the response on both paths.
                    try (Response response = OpenSubtitlesRepo.INSTANCE.getHttpClient().newCall(builder.build()).execute()) {
                        boolean ok = response.isSuccessful();
                        // A failure while reading the body is swallowed. bodyText then stays null
                        // and is logged as "null".
                        try {
                            ResponseBody responseBody = response.body();
                            if (responseBody != null) {
                                bodyText = responseBody.string();
                            }
                        } catch (Throwable unused) {
                        }
                        Log.d("OpenSubtitlesRepo", "[func] ensureSubtitle status=" + response.code() + " ok=" + ok + " body=" + bodyText);
                    }
                    return;
                } catch (Exception e) {
                    Log.w("OpenSubtitlesRepo", "[func] ensureSubtitle error", e);
                    return;
                }
            default:
                throw new IllegalArgumentException("ActionRunnable: no branch for action " + i);
        }
    }
}
