/*
 * Applies a watch-time baseline to a player activity. kind 0 treats target as
 * PlayerChannelActivity and any other kind as PlayerExoActivity; a mismatch throws
 * ClassCastException.
 */
package app.callbacks;

import android.util.Log;

import com.jalritra.plus.PlayerChannelActivity;
import com.jalritra.plus.PlayerExoActivity;

/** Tarefas de atualizacao do resumo de watchtime (2 variantes,
 *  discriminadas por kind): gravam a baseline de minutos na Activity
 *  dona e marcam o limite quando ela chega a 21. */
public final class WatchSummaryTask implements Runnable {

    public final int kind;
    public final androidx.appcompat.app.AppCompatActivity target;
    public final double baseline;

    public WatchSummaryTask(androidx.appcompat.app.AppCompatActivity target, double baseline, int kind) {
        this.kind = kind;
        this.target = target;
        this.baseline = baseline;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0 -> {
                PlayerChannelActivity activity = (PlayerChannelActivity) target;
                activity.watchBaselineMinutes = baseline;
                // The cap is switched on every time and nothing here turns it off.
                activity.watchCapEnabled = true;
                // The flag is recomputed on each run. For example, 20.9 gives false and 21.0 gives
                // true, and a later lower baseline clears it.
                activity.minutesCapped = baseline >= 21.0;
                Log.d(activity.logTag, "[watch] summary set: baseline=" + baseline + " capped=" + activity.minutesCapped);
            }
            default -> {
                PlayerExoActivity activity2 = (PlayerExoActivity) target;
                activity2.watchBaselineMinutes = baseline;
                activity2.watchCapEnabled = true;
                // The PlayerExoActivity flag is named watchCapped, not minutesCapped as on the
                // channel activity.
                activity2.watchCapped = baseline >= 21.0;
                Log.d(activity2.logTag, "[watch] summary set: baseline=" + baseline + " capped=" + activity2.watchCapped);
            }
        }
    }
}
