/*
 * Runnable that records the episode after the current one in the continue watching list, or clears
 * the series from that list when there is no next episode. Modes 0 and 1 serve PlayerExoActivity.
 * A valid next episode (non-blank URL, and season and episode above 0) is upserted. Otherwise all
 * entries for the series are removed, identified by tmdbId, baseViewingLink and title. Mode 2
 * passes the values to TvPlayerActivity.enqueueEpisodeItem. The TvPlayerActivity constructor
 * always sets mode 2.
 */
package app.callbacks;

import android.util.Log;

import com.jalritra.plus.PlayerExoActivity;
import com.jalritra.plus.tv.TvPlayerActivity;

import java.lang.ref.WeakReference;

import app.ads2.ContinueWatchingRepo;
import kotlin.text.StringsKt;
import androidx.appcompat.app.AppCompatActivity;

public final class NextEpisodeTask implements Runnable {
    public final int mode;
    public final AppCompatActivity activity;
    public final String nextUrl;
    /**
     * Season of the next episode. Modes 0 and 1 treat the next episode as found only when this and
     * episode are both above 0.
     */
    public final int nextSeason;
    public final int episode;

    public NextEpisodeTask(TvPlayerActivity activityInstance, String nextUrl, int newSize3, int episode) {
        this.mode = 2;
        this.activity = activityInstance;
        this.nextUrl = nextUrl;
        this.nextSeason = newSize3;
        this.episode = episode;
    }

    @Override
    public final void run() {
        String str = this.nextUrl;
        int i = this.nextSeason;
        int i2 = this.episode;
        switch (this.mode) {
            case 0: {
                PlayerExoActivity playerActivity = (PlayerExoActivity) this.activity;
                WeakReference reference = PlayerExoActivity.currentActivityRef;
                ContinueWatchingRepo repo = ContinueWatchingRepo.INSTANCE;
                // For example, S=2 E=0 or a blank URL counts as not found and takes the removal
                // path.
                if (str != null && !StringsKt.isBlank(str) && i > 0 && i2 > 0) {
                    // Logging and cleanup below are best effort.
                    try {
                        Log.d("CW_Update",
                                "episode: pr\u00f3ximo encontrado url='" + str + "' S=" + i + " E=" + i2
                                + " -> upsert@0ms");
                    } catch (Throwable t) {}
                    // buildEpisodeItem builds the list entry from season, episode and URL. The log
                    // before it is wrapped, so a logging failure cannot stop the upsert.
                    repo.upsert3(playerActivity, playerActivity.buildEpisodeItem(i, i2, str));
                } else {
                    try {
                        Log.d("CW_Update",
                                "episode: pr\u00f3ximo N\u00c3O encontrado; remover rastros da s\u00e9rie no Continuar Assistindo");
                    } catch (Throwable t) {}
                    try {
                        int tmdbId = playerActivity.getIntent().getIntExtra("tmdbId", 0);
                        // A tmdbId extra that is missing or 0 is passed as null rather than 0.
                        Integer tmdbIdOrNull = tmdbId > 0 ? Integer.valueOf(tmdbId) : null;
                        String baseViewingLink = playerActivity.getIntent().getStringExtra("baseViewingLink");
                        String seriesTitle = playerActivity.getIntent().getStringExtra("seriesTitle");
                        // The series title falls back to the title extra when seriesTitle is
                        // absent. Any failure during removal is swallowed.
                        repo.removeAllEpisodesForSeries2(playerActivity, tmdbIdOrNull, baseViewingLink,
                                seriesTitle == null ? playerActivity.getIntent().getStringExtra("title") : seriesTitle);
                    } catch (Throwable t) {}
                }
                return;
            }
            case 1: {
                PlayerExoActivity playerActivity = (PlayerExoActivity) this.activity;
                WeakReference reference = PlayerExoActivity.currentActivityRef;
                ContinueWatchingRepo repo = ContinueWatchingRepo.INSTANCE;
                if (str != null && !StringsKt.isBlank(str) && i > 0 && i2 > 0) {
                    // Unlike mode 0, this mode upserts before it logs.
                    repo.upsert3(playerActivity, playerActivity.buildEpisodeItem(i, i2, str));
                    try {
                        // The log shows only the URL part before the first '?'; for example,
                        // a/b?t=1 logs as a/b, and a URL without '?' is logged whole.
                        Log.d("CW_Next", "enqueued next S" + i + "E" + i2 + " urlBase='" + StringsKt.substringBefore(str, '?', str) + "'");
                    } catch (Throwable t) {}
                } else {
                    try {
                        int tmdbId = playerActivity.getIntent().getIntExtra("tmdbId", 0);
                        Integer tmdbIdOrNull = tmdbId > 0 ? Integer.valueOf(tmdbId) : null;
                        String baseViewingLink = playerActivity.getIntent().getStringExtra("baseViewingLink");
                        String seriesTitle = playerActivity.getIntent().getStringExtra("seriesTitle");
                        repo.removeAllEpisodesForSeries2(playerActivity, tmdbIdOrNull, baseViewingLink,
                                seriesTitle == null ? playerActivity.getIntent().getStringExtra("title") : seriesTitle);
                        // Removal and this log share one try block, so a removal failure also
                        // skips the log and is swallowed.
                        Log.d("CW_Next", "no next found -> cleared series leftovers");
                    } catch (Throwable t) {}
                }
                return;
            }
            default:
                // The TV path does no blank or range check here.
                TvPlayerActivity.enqueueEpisodeItem((TvPlayerActivity) this.activity, str, i, i2);
                return;
        }
    }

    /**
     * Constructor for the phone player. The caller picks mode 0 or 1.
     */
    public NextEpisodeTask(String nextUrl, int newSize3, int episode, PlayerExoActivity activityInstance, int mode) {
        this.mode = mode;
        this.nextUrl = nextUrl;
        this.nextSeason = newSize3;
        this.episode = episode;
        this.activity = activityInstance;
    }

}
