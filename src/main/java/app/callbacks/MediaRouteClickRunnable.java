/*
 * Runnable that taps a MediaRouteButton from code when it runs. Every variant does the same thing.
 * The reads of the activities' static instanceRef fields are stored in unused locals and do not
 * affect the result.
 */
package app.callbacks;

import androidx.mediarouter.app.MediaRouteButton;

import com.jalritra.plus.PlayerChannelActivity;
import com.jalritra.plus.PlayerExoActivity;

import java.lang.ref.WeakReference;

public final class MediaRouteClickRunnable implements Runnable {
    private final int variant;
    private final MediaRouteButton button;

    public MediaRouteClickRunnable(MediaRouteButton mediaRouteButton, int variant) {
        this.variant = variant;
        this.button = mediaRouteButton;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.variant) {
            case 1:
                MediaRouteButton mediaRouteButton = this.button;
                WeakReference weakReference = PlayerExoActivity.instanceRef;
                // performClick runs the button's click handling as if the user had tapped it,
                // including any attached listener.
                mediaRouteButton.performClick();
                return;
            default:
                MediaRouteButton mediaRouteButton2 = this.button;
                WeakReference weakReference2 = PlayerExoActivity.instanceRef;
                mediaRouteButton2.performClick();
                return;
            case 0:
                MediaRouteButton mediaRouteButton3 = this.button;
                WeakReference weakReference3 = PlayerChannelActivity.instanceRef;
                mediaRouteButton3.performClick();
                return;
        }
    }
}
