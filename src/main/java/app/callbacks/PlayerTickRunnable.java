/*
 * Self-rescheduling periodic task for PlayerExoActivity with three modes. Variant 0 checks the
 * next-episode button every 2 s. Variant 1 saves the playback position and updates
 * continue-watching every 5 s. Any other variant counts watched minutes toward a daily cap every
 * 30 s. Each run posts itself again on the activity's matching Handler, so the loop keeps going
 * until the callback is removed from that handler. The watch mode reads and updates the activity's
 * watch counters and flags directly.
 */
package app.callbacks;

import android.os.Handler;
import android.util.Log;

import com.jalritra.plus.PlayerExoActivity;

public final class PlayerTickRunnable implements Runnable {
    private final int variant;
    private final PlayerExoActivity activity;

    public PlayerTickRunnable(PlayerExoActivity playerExoActivity, int variant) {
        this.variant = variant;
        this.activity = playerExoActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.variant) {
            case 0: {
                PlayerExoActivity activity = this.activity;
                try {
                    Log.d(activity.logTag, "[next] tick running\u2026");
                    activity.maybeToggleNextEpisodeButton();
                } finally {
                    // Posting from finally schedules the next tick even when the toggle check
                    // throws.
                    activity.nextEpisodeHandler.postDelayed(this, 2000L);
                }
                return;
            }
            case 1: {
                try {
                    Log.d("CW_Tick", "progress tick");
                } catch (Throwable e) {}
                PlayerExoActivity activity = this.activity;
                androidx.media3.exoplayer.ExoPlayer player = activity.player;
                // With no player or no current URL nothing is saved on this tick, but the loop
                // continues below.
                if (player != null) {
                    long position = player.getCurrentPosition();
                    String url = activity.currentUrl;
                    if (url != null) {
                        Log.d("PlayerExoProgress",
                                "[PERIODIC] Salvando progresso da URL: " + url + " | posi\u00e7\u00e3o: " + position + " ms");
                        // Each position is stored under progressKey(url), so every stream keeps
                        // its own position. apply writes the preferences asynchronously.
                        activity.getPrefs().edit().putLong(PlayerExoActivity.progressKey(url), position).apply();
                    }
                }
                try {
                    // Errors from the continue-watching update are swallowed so that the
                    // reschedule below still runs.
                    activity.updateContinueWatchingPeriodic();
                } catch (Throwable e) {}
                activity.progressHandler.postDelayed(this, 5000L);
                return;
            }
            default: {
                PlayerExoActivity activity = this.activity;
                Handler handler = activity.watchHandler;
                String tag = activity.logTag;
                try {
                    androidx.media3.common.Player player = activity.player;
                    boolean playing = false;
                    if (player != null && player.isPlaying()) {
                        playing = true;
                    }
                    Log.d(tag, "[watch] tick: playing=" + playing + " accumBefore=" + activity.watchAccumMinutes + " baseline="
                            + activity.watchBaselineMinutes + " capped=" + activity.watchCapped);
                    if (playing) {
                        // Minutes are sent only for a referred user with an active referral, only
                        // after the summary has been fetched, and only while the daily cap has not
                        // been reached.
                        if (activity.isReferred && activity.referralActive) {
                            if (!activity.summaryFetched) {
                                Log.d(tag, "[watch] summary not fetched yet, skipping send this tick");
                            } else if (activity.watchCapped) {
                                Log.d(tag, "[watch] already reached 21 min today, skipping sends");
                            } else {
                                // The remaining allowance is 21 minus the baseline minus the
                                // minutes already added in this session. For example, a baseline
                                // of 20.2 with 0.5 accumulated leaves 0.3.
                                double remaining = 21.0 - (activity.watchBaselineMinutes + activity.watchAccumMinutes);
                                if (remaining <= 0.0) {
                                    activity.watchCapped = true;
                                    Log.d(tag, "[watch] cap reached (>=21). No more sends today.");
                                } else {
                                    // Each tick adds at most half a minute, which matches the 30 s
                                    // interval. With 0.3 remaining it adds 0.3, bringing the total
                                    // to 21.
                                    double min = Math.min(0.5, remaining);
                                    Log.d(tag, "[watch] +" + min + " min -> accumNow=" + (activity.watchAccumMinutes += min)
                                            + " (remaining=" + remaining + ")");
                                    activity.sendWatchMinutes(min);
                                    // A partial step means the cap has just been reached. The
                                    // 20.999999 threshold absorbs floating-point rounding in the
                                    // sum, so a total just under 21 still counts as capped.
                                    if (min < 0.5 || activity.watchBaselineMinutes + activity.watchAccumMinutes >= 20.999999) {
                                        activity.watchCapped = true;
                                        Log.d(tag, "[watch] cap reached after send. total="
                                                + (activity.watchBaselineMinutes + activity.watchAccumMinutes));
                                    }
                                }
                            }
                        } else {
                            Log.d(tag, "[watch] user not eligible for referral tracking; skipping");
                        }
                    } else {
                        Log.d(tag, "[watch] skipped (not playing)");
                    }
                } finally {
                    // Rescheduling in finally keeps the 30 s loop running even when a send throws.
                    handler.postDelayed(this, 30000L);
                }
                return;
            }
        }
    }
}
