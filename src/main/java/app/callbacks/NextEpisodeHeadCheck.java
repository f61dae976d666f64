/*
 * Receives the Boolean result of an existence check, logged as a HEAD request, for a candidate
 * next-episode URL, and decides the next search step. The candidateUrl function takes (url,
 * season, episode) when a candidate is confirmed. Variant 0 handles a same-season candidate and,
 * on a miss, moves to tryNextSeason with season + 1. Any other variant handles a next-season
 * candidate and, on a miss, probes the following episode through probeEpisodeCandidate.
 */
package app.callbacks;

import android.util.Log;

import com.jalritra.plus.PlayerExoActivity;

public final class NextEpisodeHeadCheck implements kotlin.jvm.functions.Function1<Object, Object> {

    public final int variant;
    public final PlayerExoActivity activity;
    public final String base;
    /**
     * Three-argument callback; receives the confirmed URL, season and episode.
     */
    public final kotlin.jvm.functions.Function3 candidateUrl;
    public final int code;
    public final int episode;
    public final String id;

    public NextEpisodeHeadCheck(PlayerExoActivity playerExoActivity, String base, kotlin.jvm.functions.Function3 candidateUrl, int code, int episode, String id, int variant) {
        this.variant = variant;
        this.activity = playerExoActivity;
        this.base = base;
        this.candidateUrl = candidateUrl;
        this.code = code;
        this.episode = episode;
        this.id = id;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0:
                // The argument must be a non-null Boolean; unboxing null throws
                // NullPointerException.
                boolean exists = ((Boolean) obj).booleanValue();
                PlayerExoActivity playerExoActivity = this.activity;
                Log.d(playerExoActivity.logTag, "[next] HEAD sameSeason exists=" + exists + " url=" + this.base);
                if (exists) {
                    // Example: code 2, episode 5 found gives (base, 2, 6); a miss calls
                    // tryNextSeason(id, 3, candidateUrl).
                    this.candidateUrl.invoke(this.base, this.code, this.episode + 1);
                } else {
                    playerExoActivity.tryNextSeason(this.id, this.code + 1, this.candidateUrl);
                }
                return kotlin.Unit.INSTANCE;
            default:
                boolean existsInNextSeason = ((Boolean) obj).booleanValue();
                PlayerExoActivity player = this.activity;
                Log.d(player.logTag, "[next] HEAD nextSeason exists=" + existsInNextSeason + " url=" + this.base);
                if (existsInNextSeason) {
                    // Here episode is passed unchanged. Example: code 3, episode 1 found gives
                    // (base, 3, 1); a miss probes season 3, episode 2.
                    this.candidateUrl.invoke(this.base, this.code, this.episode);
                } else {
                    PlayerExoActivity.probeEpisodeCandidate(this.candidateUrl, player, this.id, this.code, this.episode + 1);
                }
                return kotlin.Unit.INSTANCE;
        }
    }
}
