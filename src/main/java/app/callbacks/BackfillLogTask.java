package app.callbacks;

import com.jalritra.plus.ProfilePhotoBackfillActivity;

import okhttp3.Response;

/** Tarefas de log da ProfilePhotoBackfillActivity (2 variantes,
 *  discriminadas por kind): ambas logam o codigo HTTP de uma Response
 *  junto com a url; a variante 0 tambem desabilita os controles. */
public final class BackfillLogTask implements Runnable {

    public final int kind;
    public final ProfilePhotoBackfillActivity activity;
    public final String url;
    public final Response response;

    /**
     * The two constructors differ only in parameter order. (response, url) gives kind 0 and (url,
     * response) gives kind 1, so swapping the arguments changes the behaviour.
     */
    public BackfillLogTask(ProfilePhotoBackfillActivity activity, Response response, String url) {
        kind = 0;
        this.activity = activity;
        this.response = response;
        this.url = url;
    }

    public BackfillLogTask(ProfilePhotoBackfillActivity activity, String url, Response response) {
        kind = 1;
        this.activity = activity;
        this.url = url;
        this.response = response;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0 -> {
                // Both variants call response.code(), so response must not be null.
                activity.appendLog("[run] HTTP " + response.code() + " -> " + url);
                // Only variant 0 disables the controls.
                activity.setControlsEnabled(false);
            }
            default -> {
                activity.appendLog("[MISSING] " + url + " -> HTTP " + response.code());
            }
        }
    }
}
