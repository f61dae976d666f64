/*
 * Runnable whose selector picks one action on the ExoPlayer activity. Selector 0 opens the
 * subtitle track picker, selectors 1 to 3 each set watchCapEnabled to true, and any other value
 * finishes the activity.
 */
package app.callbacks;

import com.jalritra.plus.PlayerExoActivity;

import java.lang.ref.WeakReference;

public final class PlayerExoRunnable implements Runnable {
    public final int selector;
    public final PlayerExoActivity activity;

    public PlayerExoRunnable(final PlayerExoActivity activity, final int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (this.selector) {
            default: {
                final PlayerExoActivity playerExoActivity = this.activity;
                try {
                    // Any Throwable from finish is swallowed, so a failure here leaves the
                    // activity open and logs nothing.
                    playerExoActivity.finish();
                }
                catch (final Throwable t) {}
                break;
            }
            case 3: {
                // Selectors 1, 2 and 3 have the same effect here.
                this.activity.watchCapEnabled = true;
                break;
            }
            case 2: {
                this.activity.watchCapEnabled = true;
                break;
            }
            case 1: {
                this.activity.watchCapEnabled = true;
                break;
            }
            case 0: {
                final PlayerExoActivity playerExoActivity2 = this.activity;
                WeakReference<PlayerExoActivity> currentActivityRef = PlayerExoActivity.currentActivityRef;
                playerExoActivity2.showSubtitleTrackPicker();
                break;
            }
        }
    }
}
