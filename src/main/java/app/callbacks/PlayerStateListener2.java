package app.callbacks;

import android.util.Log;
import android.widget.ImageButton;

import androidx.media3.exoplayer.ExoPlayer;

import com.jalritra.plus.PlayerExoActivity;

import engine.ExoPlayerController;
import app.holder.PlaybackHelper;
import app.holder.PlaybackListener;

/**
 * Keeps the play button icon and the activity's keep-screen-on state in step with the player.
 */
public final class PlayerStateListener2 implements PlaybackListener {
    public final PlayerExoActivity activity;
    public final ExoPlayer player;
    public final ImageButton playButton;

    public PlayerStateListener2(PlayerExoActivity activity, ExoPlayerController player, ImageButton playButton) {
        this.activity = activity;
        this.player = player;
        this.playButton = playButton;
    }

    @Override public void onIsPlayingChanged(boolean isPlaying) {
        PlayerExoActivity p = this.activity;
        Log.d(p.logTag, "[ScreenDebug] onIsPlayingChanged(isPlaying=" + isPlaying + ") state=" + ((ExoPlayerController) this.player).getPlaybackState() + " playWhenReady=" + ((ExoPlayerController) this.player).getPlayWhenReady());
        // The first resource id is used while playing, the second otherwise.
        int iconRes = isPlaying ? 17301539 : 17301540;
        this.playButton.setImageResource(iconRes);
        p.updateKeepScreenOn2(isPlaying);
    }

    @Override public void onPlaybackStateChanged(int i) {
        // State and play-when-ready changes both can start or stop playback. So the icon follows
        // the player's current isPlaying rather than the event's arguments. The player must also
        // be a PlaybackHelper, or this cast throws.
        boolean nowPlaying = ((PlaybackHelper) this.player).isPlaying();
        PlayerExoActivity p = this.activity;
        Log.d(p.logTag, "[ScreenDebug] onPlaybackStateChanged(state=" + i + ") nowPlaying=" + nowPlaying + " playWhenReady=" + ((ExoPlayerController) this.player).getPlayWhenReady());
        int iconRes = nowPlaying ? 17301539 : 17301540;
        this.playButton.setImageResource(iconRes);
        p.updateKeepScreenOn2(nowPlaying);
    }

    @Override public void onPlayWhenReadyChanged(boolean z, int i) {
        boolean nowPlaying = ((PlaybackHelper) this.player).isPlaying();
        PlayerExoActivity p = this.activity;
        Log.d(p.logTag, "[ScreenDebug] onPlayWhenReadyChanged(playWhenReady=" + z + ", reason=" + i + ") nowPlaying=" + nowPlaying + " state=" + ((ExoPlayerController) this.player).getPlaybackState());
        int iconRes = nowPlaying ? 17301539 : 17301540;
        this.playButton.setImageResource(iconRes);
        p.updateKeepScreenOn2(nowPlaying);
    }
}
