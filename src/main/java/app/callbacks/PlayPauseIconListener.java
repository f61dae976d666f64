package app.callbacks;

import android.widget.ImageButton;
import android.widget.ImageView;

/** Listener simples de icone play/pause: so recebe o ImageButton e
 *  troca o icone em onIsPlayingChanged. */
public final class PlayPauseIconListener implements androidx.media3.common.Player.Listener {

    public final ImageButton icon;

    public PlayPauseIconListener(ImageButton icon) {
        this.icon = icon;
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        // A null icon makes every call a no-op.
        ImageView view = icon;
        if (view != null) {
            view.setImageResource(isPlaying ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        }
    }
}
