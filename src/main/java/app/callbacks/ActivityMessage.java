/*
 * Runnable that reports a failed TV request as a long toast showing the response's HTTP status
 * code, with the message picked by the stored mode. Mode 0 is the listing failure and also empties
 * the list, mode 1 is the disconnect failure and only toasts, and every other mode is reported as
 * a failed nickname save.
 */
package app.callbacks;

import android.widget.Toast;

import com.jalritra.plus.PairingAcceptActivity;

import java.util.Collections;
import okhttp3.Response;

/**
 * Shows an HTTP error toast when a TV request fails.
 */
public final class ActivityMessage implements Runnable {

    public final int mode;
    public final PairingAcceptActivity activity;
    public final Response response;

    public ActivityMessage(PairingAcceptActivity activity, Response response, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.response = response;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        Response response = this.response;
        PairingAcceptActivity activity = this.activity;
        switch (mode) {
            case 0:
                Toast.makeText(activity, "Erro ao listar TVs: HTTP " + response.code(), Toast.LENGTH_LONG).show();
                // An empty list is passed so the TV list shows no entries after the listing fails,
                // rather than keeping whatever it showed before.
                activity.showTvList(Collections.emptyList());
                return;
            case 1:
                Toast.makeText(activity, "Erro ao desconectar TV: HTTP " + response.code(), Toast.LENGTH_LONG).show();
                return;
            default:
                Toast.makeText(activity, "Erro ao salvar apelido: HTTP " + response.code(), Toast.LENGTH_LONG).show();
                return;
        }
    }
}
