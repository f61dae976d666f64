/*
 * Reacts to media3 Player events in one of three ways fixed by kind. Kind 0 forwards the playing
 * state to PlayerExoActivity with debug logs, and the other kinds set a play/pause icon on an
 * ImageButton. Every callback switches on the same kind, so one instance keeps one behavior. Kinds
 * 0 and 1 read the playing state from the ExoPlayer in owner, while the default reads
 * activity.player at event time. Only the default reacts to the end of playback, by asking the
 * activity to enqueue the next episode.
 */
package app.callbacks;

import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.jalritra.plus.PlayerExoActivity;

/** Listener de estado de playback (3 variantes, discriminadas por
 *  `kind`): variante 0 repassa o estado a PlayerExoActivity com log;
 *  variantes 1 e 2 trocam o icone play/pause; a variante 2 tambem
 *  enfileira o proximo episodio quando a reproducao termina. */
public final class PlayerStateListener implements androidx.media3.common.Player.Listener {

    /**
     * kind picks the variant. 0 casts target to PlayerExoActivity and owner to androidx.media3.exoplayer.ExoPlayer. 1 casts
     * target to ImageButton and owner to androidx.media3.exoplayer.ExoPlayer. Any other value casts owner to ImageButton and
     * target to PlayerExoActivity. A mismatch throws ClassCastException.
     */
    public final int kind;
    /**
     * target is typed as KeyEvent.Callback because both Activity and View implement it. This lets
     * it hold either the PlayerExoActivity or the ImageButton, depending on kind.
     */
    public final KeyEvent.Callback target;
    public final Object owner;

    /**
     * This constructor stores an androidx.media3.exoplayer.ExoPlayer as owner, so it only fits kinds 0 and 1. With kind 2 the
     * default branches cast owner to ImageButton and fail.
     */
    public PlayerStateListener(KeyEvent.Callback target, androidx.media3.exoplayer.ExoPlayer owner, int kind) {
        this.kind = kind;
        this.target = target;
        this.owner = owner;
    }

    /**
     * This constructor fixes kind at 2, so every callback takes the default branches. These expect
     * the button in owner and the activity in target.
     */
    public PlayerStateListener(android.widget.ImageButton owner, PlayerExoActivity target) {
        this.kind = 2;
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        switch (kind) {
            case 0 -> {
                PlayerExoActivity activity = (PlayerExoActivity) target;
                androidx.media3.exoplayer.ExoPlayer controller = (androidx.media3.exoplayer.ExoPlayer) owner;
                Log.d(activity.logTag, "[ScreenDebug] (init) onIsPlayingChanged(isPlaying=" + isPlaying + ") state=" + controller.getPlaybackState() + " playWhenReady=" + controller.getPlayWhenReady());
                // This is the only callback where the activity gets the event's own isPlaying
                // argument instead of querying the player.
                activity.updatePlayingState(isPlaying);
            }
            case 1 -> {
                // A null target just skips the icon update here, while the default branches have
                // no null check on owner.
                ImageView img = (ImageButton) target;
                if (img != null) {
                    img.setImageResource(isPlaying ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
                }
            }
            default -> {
                ImageButton icon = (ImageButton) owner;
                icon.setImageResource(isPlaying ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
            }
        }
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        switch (kind) {
            case 0 -> {
                androidx.media3.exoplayer.ExoPlayer controller = (androidx.media3.exoplayer.ExoPlayer) owner;
                // The activity gets controller.isPlaying(), not the playWhenReady argument.
                boolean listenerIsPlaying = controller.isPlaying();
                PlayerExoActivity activity = (PlayerExoActivity) target;
                Log.d(activity.logTag, "[ScreenDebug] (init) onPlayWhenReadyChanged(playWhenReady=" + playWhenReady + ", reason=" + reason + ") nowPlaying=" + listenerIsPlaying + " state=" + controller.getPlaybackState());
                activity.updatePlayingState(listenerIsPlaying);
            }
            case 1 -> {
                ImageView img = (ImageButton) target;
                if (img != null) {
                    // The icon follows owner.isPlaying(), not the playWhenReady argument. For
                    // example, while buffering with playWhenReady true, isPlaying is false and the
                    // play icon stays.
                    img.setImageResource(((androidx.media3.exoplayer.ExoPlayer) owner).isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
                }
            }
            default -> {
                ImageButton icon = (ImageButton) owner;
                PlayerExoActivity activity = (PlayerExoActivity) target;
                androidx.media3.common.Player p = activity.player;
                // A null activity.player counts as not playing, so the play icon is shown.
                boolean isPlaying = p != null && p.isPlaying();
                icon.setImageResource(isPlaying ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
            }
        }
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        switch (kind) {
            case 0 -> {
                androidx.media3.exoplayer.ExoPlayer controller = (androidx.media3.exoplayer.ExoPlayer) owner;
                // The new state value only goes into the log. The activity receives the player's
                // current isPlaying.
                boolean isPlaying = controller.isPlaying();
                PlayerExoActivity activity = (PlayerExoActivity) target;
                Log.d(activity.logTag, "[ScreenDebug] (init) onPlaybackStateChanged(state=" + state + ") nowPlaying=" + isPlaying + " playWhenReady=" + controller.getPlayWhenReady());
                activity.updatePlayingState(isPlaying);
            }
            case 1 -> {
                ImageView img = (ImageButton) target;
                if (img != null) {
                    img.setImageResource(((androidx.media3.exoplayer.ExoPlayer) owner).isPlaying() ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
                }
            }
            default -> {
                ImageButton icon = (ImageButton) owner;
                PlayerExoActivity activity = (PlayerExoActivity) target;
                androidx.media3.common.Player p = activity.player;
                boolean isPlaying = p != null && p.isPlaying();
                // The icon is updated before the ended check, so it changes even when the state is
                // not 4.
                icon.setImageResource(isPlaying ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
                // 4 = STATE_ENDED
                if (state == 4) {
                    // Any Throwable from the log or enqueueNextEpisodeIfEligible is swallowed, so
                    // it never reaches the player's listener dispatch. A failed enqueue leaves no
                    // trace.
                    try {
                        Log.d(activity.logTag, "[next] onPlaybackStateChanged: STATE_ENDED -> enqueueNextEpisodeIfEligible");
                        activity.enqueueNextEpisodeIfEligible();
                    } catch (Throwable ignored) {}
                }
            }
        }
    }
}
