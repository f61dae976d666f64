/*
 * Reacts to status changes from a Cast remote media client. Every listener callback only writes a
 * debug log, except the general status update, which reads the current media status from the held
 * client, turns its player state and idle reason into readable labels and logs them under two
 * tags. For two state combinations it also passes a Portuguese status message to the optional
 * callback. Exceptions thrown by the second log call or by the callback are caught and ignored, so
 * they never propagate out of onStatusUpdated.
 */
package app.callbacks;

import android.util.Log;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import kotlin.jvm.functions.Function1;

public final class CastStatusListener implements RemoteMediaClient.Listener {
    /**
     * Status is read from this client on each update rather than taken from the event, so it
     * reflects the client's state at callback time.
     */
    public final RemoteMediaClient remoteClient;
    /**
     * Receives one message string; when null, no message is sent at all.
     */
    public final Function1 callback;

    public CastStatusListener(RemoteMediaClient remoteClient, Function1 callback) {
        this.remoteClient = remoteClient;
        this.callback = callback;
    }

    @Override public void onAdBreakStatusUpdated() {
        Log.d("CastHelper", "Remote ad break status updated");
    }

    @Override public void onMetadataUpdated() {
        Log.d("CastHelper", "Remote metadata updated");
    }

    @Override public void onPreloadStatusUpdated() {
        Log.d("CastHelper", "Remote preload status updated");
    }

    @Override public void onQueueStatusUpdated() {
        Log.d("CastHelper", "Remote queue status updated");
    }

    @Override public void onSendingRemoteMediaRequest() {
        Log.d("CastHelper", "Remote sending media request");
    }

    @Override public void onStatusUpdated() {
        // A null status leaves both values null, which the labels below render as UNKNOWN(null)
        // and NONE(null).
        MediaStatus status = this.remoteClient.getMediaStatus();
        Integer playerState = status != null ? Integer.valueOf(status.getPlayerState()) : null;
        Integer idleReason = status != null ? Integer.valueOf(status.getIdleReason()) : null;
        // Unmapped codes keep their number in the label, e.g. a state of 0 gives UNKNOWN(0).
        String playerStateLabel = playerState == null ? "UNKNOWN(null)" :
                playerState.intValue() == 1 ? "IDLE" :
                playerState.intValue() == 2 ? "PLAYING" :
                playerState.intValue() == 3 ? "PAUSED" :
                playerState.intValue() == 4 ? "BUFFERING" :
                playerState.intValue() == 5 ? "LOADING" :
                ("UNKNOWN(" + playerState + ")");
        // Idle reason codes are checked in the order 2, 3, 1, 4; any other value, e.g. 0, becomes
        // NONE(0).
        String idleReasonLabel = idleReason == null ? "NONE(null)" :
                idleReason.intValue() == 2 ? "CANCELED" :
                idleReason.intValue() == 3 ? "INTERRUPTED" :
                idleReason.intValue() == 1 ? "FINISHED" :
                idleReason.intValue() == 4 ? "ERROR" :
                ("NONE(" + idleReason + ")");
        StringBuilder self = new StringBuilder("Remote status: playerState=");
        self.append(playerStateLabel);
        self.append(" idleReason=");
        self.append(idleReasonLabel);
        Log.d("CastHelper", self.toString());
        // Any throwable from this second log line is ignored, so the callback step below still
        // runs.
        try {
            StringBuilder s2 = new StringBuilder("Helper: remoteStatus playerState=");
            s2.append(playerStateLabel);
            s2.append(" idleReason=");
            s2.append(idleReasonLabel);
            Log.d("CastFlow", s2.toString());
        } catch (Throwable ignored) {
        }
        // State 2 (PLAYING) sends the playing message, and state 1 (IDLE) with reason 4 (ERROR)
        // sends the error message. Every other combination sends nothing, e.g. IDLE with reason 1
        // (FINISHED) stays silent.
        if (playerState != null && playerState.intValue() == 2) {
            Function1 callback1 = this.callback;
            if (callback1 != null) {
                try {
                    callback1.invoke("Reproduzindo na TV");
                } catch (Throwable ignored2) {
                }
            }
        } else if (playerState != null && playerState.intValue() == 1 && idleReason != null && idleReason.intValue() == 4) {
            Function1 callback1 = this.callback;
            if (callback1 != null) {
                try {
                    callback1.invoke("Erro ao reproduzir na TV (stream bloqueado/não suportado)");
                } catch (Throwable ignored3) {
                }
            }
        }
    }
}
