/*
 * Handles the continue choice of a resume dialog for either the phone player or the TV player,
 * which one being fixed by the constructor used. It seeks the given player to the saved position
 * and, for the phone player, restarts playback and the watch ticker before closing the dialog.
 */
package app.callbacks;

import android.app.Dialog;
import android.util.Log;
import android.view.View;

import com.jalritra.plus.PlayerExoActivity;
import com.jalritra.plus.tv.TvPlayerActivity;

import java.lang.ref.WeakReference;

public final class PlayerResumeClickListener implements View.OnClickListener {
    /**
     * Set by the constructor: 0 with a PlayerExoActivity host, 1 with a TvPlayerActivity host;
     * onClick casts host according to it.
     */
    public final int kind;
    public final Dialog dialog;
    public final androidx.appcompat.app.AppCompatActivity host;
    public final long position;
    public final androidx.media3.exoplayer.ExoPlayer playback;

    public PlayerResumeClickListener(long position, androidx.media3.exoplayer.ExoPlayer exoPlayerController, PlayerExoActivity playerExoActivity, Dialog dialog) {
        this.kind = 0;
        this.position = position;
        this.playback = exoPlayerController;
        this.host = playerExoActivity;
        this.dialog = dialog;
    }

    public PlayerResumeClickListener(androidx.media3.exoplayer.ExoPlayer exoPlayerController, long position, TvPlayerActivity tvPlayerActivity, Dialog dialog) {
        this.kind = 1;
        this.playback = exoPlayerController;
        this.position = position;
        this.host = tvPlayerActivity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                long j = this.position;
                androidx.media3.exoplayer.ExoPlayer exoPlayerController = this.playback;
                PlayerExoActivity playerExoActivity = (PlayerExoActivity) this.host;
                Dialog dialog = this.dialog;
                WeakReference reference = PlayerExoActivity.activeInstance;
                Log.d("PlayerExoProgress", "Usuário escolheu CONTINUAR de onde parou (" + j + " ms)");
                // Seeking before setPlayWhenReady keeps playback from starting at the old
                // position.
                exoPlayerController.seekTo(j);
                exoPlayerController.setPlayWhenReady(true);
                playerExoActivity.resumeDone = true;
                playerExoActivity.startWatchTicker();
                dialog.dismiss();
                return;
            default:
                // The TV path hands everything, including the clicked view, to the activity's own
                // static helper.
                TvPlayerActivity.resumeFromSavedPosition(this.playback, this.position, (TvPlayerActivity) this.host, this.dialog, view);
                return;
        }
    }
}
