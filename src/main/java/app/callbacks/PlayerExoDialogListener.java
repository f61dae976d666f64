/*
 * Routes clicks from the subtitle-sync menus of the ExoPlayer activity. Selectors 0 and 4 open the
 * sync dialog, and selectors 1 and 2 shift the subtitle offset by +1000 or -1000 ms. Selector 3
 * builds the offset picker list, whose item clicks come back to this class with selector 5 and are
 * handled by the default branch. Every shift goes through the activity's adjustSubtitleSync, while
 * reset writes the offset field and persists it directly.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.widget.Toast;

import com.jalritra.plus.PlayerExoActivity;

import java.io.File;
import java.lang.ref.WeakReference;

public final class PlayerExoDialogListener implements DialogInterface.OnClickListener {
    public final int selector;
    public final PlayerExoActivity activity;

    public PlayerExoDialogListener(final PlayerExoActivity activity, final int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    public final void onClick(final DialogInterface dialogInterface, final int n) {
        switch (this.selector) {
            default: {
                final PlayerExoActivity activity = this.activity;
                final WeakReference<PlayerExoActivity> currentActivityRef = PlayerExoActivity.currentActivityRef;
                // n is the index of the picked item in the list built by selector 3, so these
                // cases must stay in step with that array's order. Index 0 is +1000 ms, 1 is +500,
                // 2 is -500, 3 is -1000 and 4 is reset; any other index does nothing.
                switch (n) {
                    case 0: {
                        activity.adjustSubtitleSync(1000L);
                        break;
                    }
                    case 4: {
                        // Reset zeroes the in-memory offset and saves zero. It then reattaches the
                        // loaded subtitle file, if there is one, and confirms with a toast.
                        activity.subtitleOffsetMs = 0L;
                        activity.saveSyncOffset(0L);
                        final File subtitleFile = activity.subtitleFile;
                        if (subtitleFile != null) {
                            activity.reattachSubtitles(subtitleFile);
                        }
                        Toast.makeText(activity, "Sincronia resetada", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case 3: {
                        activity.adjustSubtitleSync(-1000L);
                        break;
                    }
                    case 2: {
                        activity.adjustSubtitleSync(-500L);
                        break;
                    }
                    case 1: {
                        activity.adjustSubtitleSync(500L);
                        break;
                    }
                }
                break;
            }
            case 4: {
                final PlayerExoActivity activity3 = this.activity;
                final WeakReference<PlayerExoActivity> currentActivityRef3 = PlayerExoActivity.currentActivityRef;
                activity3.showSyncDialog();
                break;
            }
            case 3: {
                final PlayerExoActivity activity4 = this.activity;
                final long offset = activity4.subtitleOffsetMs;
                // Builds the title label from the current offset in milliseconds. For example, 0
                // gives "0s (original)", 1500 gives "+1.5s", 1000 gives "+1.0s" and -500 gives
                // "-0.5s", where the minus sign comes from the number itself.
                final String s = (offset == 0L) ? "0s (original)" : ((offset > 0L) ? "+" : "") + offset / 1000.0 + "s";
                final String[] options = {"+1s (atrasar 1 segundo)", "+0.5s (atrasar meio segundo)",
                        "-0.5s (adiantar meio segundo)", "-1s (adiantar 1 segundo)", "\ud83d\udd04 Resetar"};
                // The list listener uses selector 5, so item taps reach the default branch. The
                // "Voltar" button has a null listener and only closes the dialog.
                new androidx.appcompat.app.AlertDialog.Builder(activity4).setTitle("\u23f1 Ajustar Sincronia - Offset: " + s)
                        .setItems((CharSequence[])options, new PlayerExoDialogListener(activity4, 5)).setNegativeButton("Voltar", null).show();
                break;
            }
            case 2: {
                final PlayerExoActivity activity5 = this.activity;
                final WeakReference<PlayerExoActivity> currentActivityRef5 = PlayerExoActivity.currentActivityRef;
                activity5.adjustSubtitleSync(-1000L);
                break;
            }
            case 1: {
                final PlayerExoActivity activity6 = this.activity;
                final WeakReference<PlayerExoActivity> currentActivityRef6 = PlayerExoActivity.currentActivityRef;
                activity6.adjustSubtitleSync(1000L);
                break;
            }
            case 0: {
                final PlayerExoActivity activity7 = this.activity;
                final WeakReference<PlayerExoActivity> currentActivityRef7 = PlayerExoActivity.currentActivityRef;
                activity7.showSyncDialog();
                break;
            }
        }
    }
}
