/*
 * Click listener for two dialog buttons, and the constructor used fixes its behaviour. The
 * dialog-and-activity constructor sets selector 1, which dismisses the dialog and then calls
 * playStream with the stored code. The preferences constructor sets selector 0, which records the
 * code under "ignored_version_code" and then dismisses the alert.
 */
package app.callbacks;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

import com.jalritra.plus.PlayerChannelActivity;

import java.lang.ref.WeakReference;

public final class DialogClickListener implements View.OnClickListener {
    public final int selector;
    /**
     * Typed as Object because its meaning depends on the selector: a Dialog for 1 and
     * SharedPreferences for 0. The casts in onClick rely on that pairing.
     */
    public final Object target;
    public final Object owner;
    /**
     * Passed to playStream for selector 1 and stored as the ignored code for selector 0.
     */
    public final int versionCode;

    public DialogClickListener(final Dialog dialog, final PlayerChannelActivity owner, final int versionCode) {
        this.selector = 1;
        this.target = dialog;
        this.owner = owner;
        this.versionCode = versionCode;
    }

    public final void onClick(final View view) {
        switch (this.selector) {
            default: {
                final PlayerChannelActivity playerChannelActivity = (PlayerChannelActivity)this.owner;
                final WeakReference<PlayerChannelActivity> s = PlayerChannelActivity.currentActivityRef;
                ((Dialog)this.target).dismiss();
                playerChannelActivity.playStream(this.versionCode);
                break;
            }
            // apply writes the preference asynchronously and does not report failure. The alert is
            // dismissed after the write is queued.
            case 0: {
                ((SharedPreferences)this.target).edit().putInt("ignored_version_code", this.versionCode).apply();
                ((androidx.appcompat.app.AlertDialog)this.owner).dismiss();
                break;
            }
        }
    }

    public DialogClickListener(final SharedPreferences preferences, final int versionCode, final androidx.appcompat.app.AlertDialog dialog) {
        this.selector = 0;
        this.target = preferences;
        this.versionCode = versionCode;
        this.owner = dialog;
    }
}
