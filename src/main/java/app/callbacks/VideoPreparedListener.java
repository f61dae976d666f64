/*
 * Starts playback of the given VideoView as soon as its media player reports that the source is
 * prepared.
 */
package app.callbacks;

import android.media.MediaPlayer;
import android.widget.VideoView;


/** Inicia o VideoView após a preparação. */
public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final VideoView videoView;

    public VideoPreparedListener(VideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        this.videoView.start();
    }
}
