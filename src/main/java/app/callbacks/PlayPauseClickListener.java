/*
 * Handles the player's play and pause buttons. Selector 0 resumes playback, hides the play button
 * and shows the pause button; any other selector pauses, shows the play button and hides the pause
 * button. Each branch logs the player's isPlaying and playWhenReady state before and after the
 * call, so the log shows whether the command took effect. Each step is wrapped in a catch of any
 * Throwable, so a failing player call only logs a warning.
 */
package app.callbacks;

import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.jalritra.plus.PlayerChannelActivity;

public final class PlayPauseClickListener implements View.OnClickListener {
    public final int selector;
    public final PlayerChannelActivity activity;
    public final ImageButton playButton;
    public final ImageButton pauseButton;

    public PlayPauseClickListener(final PlayerChannelActivity activity, final ImageButton playButton, final ImageButton pauseButton, final int selector) {
        this.selector = selector;
        this.activity = activity;
        this.playButton = playButton;
        this.pauseButton = pauseButton;
    }

    public final void onClick(final View view) {
        switch (this.selector) {
            default: {
                final ImageButton pauseButton = this.pauseButton;
                final PlayerChannelActivity activity = this.activity;
                final String logTag = activity.logTag;
                // The same activity.player field is read as a Player and as an ExoPlayer, which
                // works because ExoPlayer extends Player. A null player yields "null" in the log
                // instead of failing.
                final androidx.media3.common.Player basePlayer = activity.player;
                final Boolean value = (basePlayer != null) ? Boolean.valueOf(basePlayer.isPlaying()) : null;
                final androidx.media3.exoplayer.ExoPlayer exoPlayer = activity.player;
                final Boolean value2 = (exoPlayer != null) ? Boolean.valueOf(exoPlayer.getPlayWhenReady()) : null;
                Log.d(logTag, "[controls] pause clicked; isPlayingBefore=" + value + " playWhenReadyBefore=" + value2);
                // If pause throws, the method returns before touching the buttons, so both buttons
                // keep their previous visibility and only the warning is logged.
                try {
                    final androidx.media3.common.Player player = activity.player;
                    if (player != null) {
                        player.pause();
                    }
                }
                catch (final Throwable obj) {
                    Log.w(logTag, "[controls] pause() error", obj);
                    return;
                }
                try {
                    // The play button may be null and is shown only if present; the pause button
                    // is hidden unconditionally.
                    if (this.playButton != null) {
                        this.playButton.setVisibility(View.VISIBLE);
                    }
                    pauseButton.setVisibility(View.GONE);
                    // The after-state is read and logged only once both the pause and the
                    // visibility swap have succeeded.
                    final androidx.media3.common.Player basePlayerAfter = activity.player;
                    final Boolean o = (basePlayerAfter != null) ? Boolean.valueOf(basePlayerAfter.isPlaying()) : null;
                    final androidx.media3.exoplayer.ExoPlayer exoPlayerAfter = activity.player;
                    final Boolean o2 = (exoPlayerAfter != null) ? Boolean.valueOf(exoPlayerAfter.getPlayWhenReady()) : null;
                    Log.d(logTag, "[controls] pause() called; isPlayingAfter=" + o + " playWhenReadyAfter=" + o2);
                }
                catch (final Throwable obj) {
                    // An error caught here happened after pause() already ran, so playback is
                    // paused even though the warning says pause() failed.
                    Log.w(logTag, "[controls] pause() error", obj);
                }
                return;
            }
            case 0: {
                final ImageButton playButton = this.playButton;
                final PlayerChannelActivity activity2 = this.activity;
                final String logTag2 = activity2.logTag;
                final androidx.media3.common.Player basePlayer2 = activity2.player;
                final Boolean value3 = (basePlayer2 != null) ? Boolean.valueOf(basePlayer2.isPlaying()) : null;
                final androidx.media3.exoplayer.ExoPlayer exoPlayer2 = activity2.player;
                final Boolean value4 = (exoPlayer2 != null) ? Boolean.valueOf(exoPlayer2.getPlayWhenReady()) : null;
                Log.d(logTag2, "[controls] play clicked; isPlayingBefore=" + value3 + " playWhenReadyBefore=" + value4);
                // play() and hiding the play button share one try. If play throws, the play button
                // stays visible and the pause button is not shown.
                try {
                    final androidx.media3.common.Player player2 = activity2.player;
                    if (player2 != null) {
                        player2.play();
                    }
                    playButton.setVisibility(View.GONE);
                }
                catch (final Throwable obj2) {
                    Log.w(logTag2, "[controls] play() error", obj2);
                    return;
                }
                try {
                    // The pause button is shown only if present.
                    if (this.pauseButton != null) {
                        this.pauseButton.setVisibility(View.VISIBLE);
                    }
                    final androidx.media3.common.Player basePlayerAfter2 = activity2.player;
                    final Boolean o4 = (basePlayerAfter2 != null) ? Boolean.valueOf(basePlayerAfter2.isPlaying()) : null;
                    final androidx.media3.exoplayer.ExoPlayer exoPlayerAfter2 = activity2.player;
                    final Boolean o5 = (exoPlayerAfter2 != null) ? Boolean.valueOf(exoPlayerAfter2.getPlayWhenReady()) : null;
                    Log.d(logTag2, "[controls] play() called; isPlayingAfter=" + o4 + " playWhenReadyAfter=" + o5);
                }
                catch (final Throwable obj2) {
                    // An error caught here comes from the visibility or logging steps after play()
                    // already ran, so playback may be running despite the warning text.
                    Log.w(logTag2, "[controls] play() error", obj2);
                }
                return;
            }
        }
    }
}
