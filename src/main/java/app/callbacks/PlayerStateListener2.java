/*
 * Keeps a play button's icon and the activity's keep-screen-on setting in step with an ExoPlayer,
 * logging each change under the activity's tag. Three player events lead to the same two updates.
 * onIsPlayingChanged uses the flag it receives, while the other two events ask the player for
 * isPlaying at that moment. The icon is one of two resource ids chosen by that flag.
 */
package app.callbacks;

import android.util.Log;
import android.widget.ImageButton;

import androidx.media3.exoplayer.ExoPlayer;

import com.jalritra.plus.PlayerExoActivity;

import androidx.media3.common.Player;

public final class PlayerStateListener2 implements Player.Listener {
    public final PlayerExoActivity activity;
    /**
     * Queried in every callback for the log line and, in two of them, for the playing flag.
     */
    public final ExoPlayer player;
    public final ImageButton playButton;

    public PlayerStateListener2(PlayerExoActivity activity, ExoPlayer player, ImageButton playButton) {
        this.activity = activity;
        this.player = player;
        this.playButton = playButton;
    }

    @Override public void onIsPlayingChanged(boolean isPlaying) {
        PlayerExoActivity p = this.activity;
        Log.d(p.logTag, "[ScreenDebug] onIsPlayingChanged(isPlaying=" + isPlaying + ") state=" + ((ExoPlayer) this.player).getPlaybackState() + " playWhenReady=" + ((ExoPlayer) this.player).getPlayWhenReady());
        // Both numbers are resource ids passed straight to setImageResource; the first is used
        // while playing.
        int iconRes = isPlaying ? 17301539 : 17301540;
        this.playButton.setImageResource(iconRes);
        // The activity gets the same flag that chose the icon, so the two never disagree after any
        // one event.
        p.updateKeepScreenOn2(isPlaying);
    }

    @Override public void onPlaybackStateChanged(int i) {
        // State and play-when-ready changes both can start or stop playback. So the icon follows
        // the player's current isPlaying rather than the event's arguments. The player must also
        // be a Player, or this cast throws.
        boolean nowPlaying = ((androidx.media3.common.Player) this.player).isPlaying();
        PlayerExoActivity p = this.activity;
        Log.d(p.logTag, "[ScreenDebug] onPlaybackStateChanged(state=" + i + ") nowPlaying=" + nowPlaying + " playWhenReady=" + ((ExoPlayer) this.player).getPlayWhenReady());
        int iconRes = nowPlaying ? 17301539 : 17301540;
        this.playButton.setImageResource(iconRes);
        p.updateKeepScreenOn2(nowPlaying);
    }

    /**
     * z is the new play-when-ready flag and i the reason for the change; both are used only in the
     * log.
     */
    @Override public void onPlayWhenReadyChanged(boolean z, int i) {
        boolean nowPlaying = ((androidx.media3.common.Player) this.player).isPlaying();
        PlayerExoActivity p = this.activity;
        Log.d(p.logTag, "[ScreenDebug] onPlayWhenReadyChanged(playWhenReady=" + z + ", reason=" + i + ") nowPlaying=" + nowPlaying + " state=" + ((ExoPlayer) this.player).getPlaybackState());
        int iconRes = nowPlaying ? 17301539 : 17301540;
        this.playButton.setImageResource(iconRes);
        p.updateKeepScreenOn2(nowPlaying);
    }
}
