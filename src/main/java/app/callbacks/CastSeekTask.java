package app.callbacks;

import com.google.android.gms.cast.framework.media.RemoteMediaClient;

/** Runnables de diagnostico do Cast (2 variantes, discriminadas por
 *  kind): ambos so chamam CastHelper.logPlayerState com o rotulo fixo
 *  "t+3s" ou "t+6s". */
public final class CastSeekTask implements Runnable {

    /**
     * kind 0 logs "t+3s" and any other value logs "t+6s". The label is only text; this runnable
     * does not delay or reschedule itself.
     */
    public final int kind;
    public final RemoteMediaClient client;

    public CastSeekTask(RemoteMediaClient client, int kind) {
        this.kind = kind;
        this.client = client;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0 -> CastHelper.logPlayerState(client, "t+3s");
            default -> CastHelper.logPlayerState(client, "t+6s");
        }
    }
}
