/*
 * Carries out the on-screen player controls of PlayerExoActivity, one listener instance per
 * control, with kind picking the action. It reads and writes the activity's player, next-episode
 * fields and intent extras directly, and each branch that needs the player does nothing when it is
 * null. Seeks are clamped to the media bounds, and picture-in-picture and finishing act on the
 * activity itself.
 */
package app.callbacks;

import android.app.PictureInPictureParams;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.jalritra.plus.PlayerExoActivity;

import java.lang.ref.WeakReference;

public final class PlayerClickListener implements View.OnClickListener {
    /**
     * 0 plays the next episode, 1 toggles play and pause, 2 rewinds 10 seconds, 3 skips forward 10
     * seconds, 4 enters picture-in-picture, and any other value finishes the activity.
     */
    public final int kind;
    public final PlayerExoActivity activity;

    public PlayerClickListener(PlayerExoActivity playerExoActivity, int kind) {
        this.kind = kind;
        this.activity = playerExoActivity;
    }

    @Override
    public final void onClick(View view) {
        // Lower bound for the rewind in case 2; it is replaced only when the new position is not
        // negative.
        long j = 0;
        switch (this.kind) {
            case 0:
                String str = this.activity.nextEpisodeUrl;
                // A null or empty next-episode URL makes the click do nothing.
                if (str != null && str.length() != 0) {
                    PlayerExoActivity playerExoActivity = this.activity;
                    // tmdbId falls back to 0 when the current intent lacks it; the series title,
                    // poster path and viewing link are copied as they are, possibly null.
                    int intExtra = playerExoActivity.getIntent().hasExtra("tmdbId") ? this.activity.getIntent().getIntExtra("tmdbId", 0) : 0;
                    String stringExtra = this.activity.getIntent().getStringExtra("seriesTitle");
                    String stringExtra2 = this.activity.getIntent().getStringExtra("posterPath");
                    Intent intent = new Intent(this.activity, PlayerExoActivity.class);
                    intent.putExtra("videoUrl", str);
                    intent.putExtra("content_type", "episode");
                    intent.putExtra("tmdbId", intExtra);
                    intent.putExtra("seriesTitle", stringExtra);
                    intent.putExtra("posterPath", stringExtra2);
                    intent.putExtra("season", this.activity.nextSeason);
                    intent.putExtra("episode", this.activity.nextEpisode);
                    intent.putExtra("baseViewingLink", this.activity.getIntent().getStringExtra("baseViewingLink"));
                    // A new player activity is started for the next episode; this one is not
                    // finished here.
                    this.activity.startActivity(intent);
                    return;
                }
                return;
            case 1:
                androidx.media3.common.Player playbackHelper = this.activity.player;
                if (playbackHelper != null) {
                    if (playbackHelper.isPlaying()) {
                        playbackHelper.pause();
                        return;
                    } else {
                        playbackHelper.play();
                        return;
                    }
                } else {
                    return;
                }
            case 2:
                androidx.media3.exoplayer.ExoPlayer exoPlayerController = this.activity.player;
                if (exoPlayerController != null) {
                    // Unseekable items get a toast instead of a seek.
                    if (!exoPlayerController.isCurrentMediaItemSeekable()) {
                        Toast.makeText(this.activity, "Conteúdo não permite voltar", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // For example, a position of 7000 ms gives -3000, so j stays 0 and playback
                    // jumps to the start.
                    long L = exoPlayerController.getCurrentPosition() - 10000L;
                    if (L >= 0) {
                        j = L;
                    }
                    exoPlayerController.seekTo(j);
                    return;
                }
                return;
            case 3:
                androidx.media3.exoplayer.ExoPlayer exoPlayerController2 = this.activity.player;
                if (exoPlayerController2 != null) {
                    if (!exoPlayerController2.isCurrentMediaItemSeekable()) {
                        Toast.makeText(this.activity, "Conteúdo não permite avançar", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Long valueOf = Long.valueOf(exoPlayerController2.getDuration());
                    Long l = valueOf;
                    // A non-positive duration, which ExoPlayer reports while the duration is
                    // unknown, lifts the upper bound to Long.MAX_VALUE.
                    if (valueOf.longValue() <= 0) {
                        l = null;
                    }
                    long longValue = l != null ? l.longValue() : Long.MAX_VALUE;
                    // For example, at 115000 ms of a 120000 ms item the target of 125000 is cut to
                    // 120000.
                    long L2 = exoPlayerController2.getCurrentPosition() + 10000L;
                    exoPlayerController2.seekTo(L2 <= longValue ? L2 : longValue);
                    return;
                }
                return;
            case 4:
                WeakReference reference = PlayerExoActivity.activeInstance;
                if (!this.activity.isPipSupported()) {
                    Toast.makeText(this.activity, "Seu dispositivo não suporta PiP", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Set before the attempt and not cleared if entering fails.
                this.activity.skipResumePrompt = true;
                try {
                    // API 26 added the PictureInPictureParams overload; older versions use the
                    // no-argument call, and null params leave the activity as it is.
                    if (Build.VERSION.SDK_INT >= 26) {
                        PictureInPictureParams buildPipParams = this.activity.buildPipParams();
                        if (buildPipParams != null) {
                            this.activity.enterPictureInPictureMode(buildPipParams);
                        }
                    } else {
                        this.activity.enterPictureInPictureMode();
                    }
                    return;
                } catch (IllegalStateException e) {
                    Log.w(this.activity.logTag, "enterPictureInPictureMode failed", e);
                    Toast.makeText(this.activity, "Não foi possível entrar em PiP neste dispositivo.", Toast.LENGTH_SHORT).show();
                    return;
                } catch (Throwable th) {
                    Log.e(this.activity.logTag, "Unexpected error entering PiP", th);
                    Toast.makeText(this.activity, "Erro ao tentar PiP.", Toast.LENGTH_SHORT).show();
                    return;
                }
            default:
                WeakReference reference2 = PlayerExoActivity.activeInstance;
                this.activity.finish();
                return;
        }
    }
}
