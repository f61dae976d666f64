/*
 * A Runnable whose untyped fields mean different things per variant. Each run casts them back to
 * the concrete types that branch expects, so constructor arguments must be placed to match.
 * Variant 0 closes a loading dialog and starts a series episode download with a signed URL.
 * Variant 1 records on the player activity whether a next episode exists and shows or hides the
 * next button. Any other variant refreshes a catalog item's favorite state and notifies the
 * adapter's callback. Field names do not always fit their contents; for example, base holds a
 * LoadingDialog, a PlayerExoActivity or a Context.
 */
package app.callbacks;

import android.view.View;
import android.content.Context;
import android.util.Log;
import android.widget.Button;

import androidx.media3.ui.PlayerView;

import app.ads2.LoadingDialog;
import app.download.MediaListAdapter;
import util.ChannelFavorites;
import app.feed.CatalogItemViewHolder;
import com.jalritra.plus.DetalhesSeriesActivity;
import com.jalritra.plus.PlayerExoActivity;
import com.jalritra.plus.model.Channel;
import com.jalritra.plus.model.ContentItem;

import java.io.Serializable;

public final class ChannelUiUpdater implements Runnable {

    // Selects which UI update this runnable performs
    public final int variant;
    public final Object base;
    public final int code;
    public final int episode;
    public final Serializable id;
    public final Object maybeUrl;
    public final Object nextEpisodeUrl;

    /**
     * General constructor; every object must have the type the chosen variant casts it to, or run
     * throws ClassCastException.
     */
    public ChannelUiUpdater(Object base, Serializable id, Object nextEpisodeUrl, Object maybeUrl, int code, int episode, int variant) {
        this.variant = variant;
        this.base = base;
        this.id = id;
        this.nextEpisodeUrl = nextEpisodeUrl;
        this.maybeUrl = maybeUrl;
        this.code = code;
        this.episode = episode;
    }

    @Override
    public final void run() {
        switch (this.variant) {
            case 0:
                LoadingDialog loadingDialog = (LoadingDialog) this.base;
                String signedUrl = (String) this.id;
                DetalhesSeriesActivity detalhesSeriesActivity = (DetalhesSeriesActivity) this.nextEpisodeUrl;
                ContentItem contentItem = (ContentItem) this.maybeUrl;
                int season = this.code;
                int episode = this.episode;
                // The dialog is dismissed before the download call, so it closes even if
                // downloadEpisode takes time or fails.
                loadingDialog.dismiss2();
                Log.d("SignedUrlDebug", "Series download: got signedUrl");
                detalhesSeriesActivity.downloadEpisode(contentItem, season, episode, signedUrl);
                return;
            case 1:
                String nextUrl = (String) this.id;
                PlayerExoActivity playerExoActivity = (PlayerExoActivity) this.base;
                String tag = playerExoActivity.logTag;
                int nextSeason = this.code;
                int nextEpisode = this.episode;
                Button button = (Button) this.nextEpisodeUrl;
                PlayerView playerView = (PlayerView) this.maybeUrl;
                // A null or empty URL means no next episode. Both the URL and the ready flag are
                // cleared so a value from an earlier lookup is not reused; nextS and nextE keep
                // their old values.
                if (nextUrl == null || nextUrl.length() == 0) {
                    playerExoActivity.nextEpisodeUrl = null;
                    playerExoActivity.nextEpisodeReady = false;
                    // The log fires only when the button really changes from visible to hidden, so
                    // repeated runs with the same result stay quiet.
                    if (button.getVisibility() == View.VISIBLE) {
                        Log.d(tag, "[next] not found -> hiding button");
                    }
                    button.setVisibility(View.GONE);
                } else {
                    // Example: URL "u", season 2, episode 1 stores nextEpisodeUrl="u", nextS=2,
                    // nextE=1, sets ready, and shows the button.
                    playerExoActivity.nextEpisodeUrl = nextUrl;
                    playerExoActivity.nextS = nextSeason;
                    playerExoActivity.nextE = nextEpisode;
                    playerExoActivity.nextEpisodeReady = true;
                    if (button.getVisibility() != View.VISIBLE) {
                        Log.d(tag, "[next] found -> showing button url=" + nextUrl + " S=" + nextSeason + " E=" + nextEpisode);
                    }
                    button.setVisibility(View.VISIBLE);
                    // Errors from showController are swallowed; the button is already visible at
                    // this point.
                    try {
                        playerView.showController();
                    } catch (Throwable ignored) {
                    }
                }
                return;
            default:
                Context context = (Context) this.base;
                Channel channel = (Channel) this.id;
                MediaListAdapter adapter = (MediaListAdapter) this.nextEpisodeUrl;
                CatalogItemViewHolder catalogItemViewHolder = (CatalogItemViewHolder) this.maybeUrl;
                int codeValue = this.code;
                int episodeValue = this.episode;
                // The favorite state is read from ChannelFavorites by channel id at run time, not
                // taken from any value stored in the item.
                boolean favorite = ChannelFavorites.isFavorite(context, channel.getId());
                catalogItemViewHolder.bindFavorite(codeValue, episodeValue, favorite);
                // The adapter's callback may be null, in which case only the row view is updated.
                SeriesAdapter seriesAdapter = (SeriesAdapter) adapter.callback;
                if (seriesAdapter != null) {
                    seriesAdapter.invoke(channel, favorite);
                }
                // Returns the icon to its normal 1.0 scale over 120 ms.
                catalogItemViewHolder.favoriteIcon.animate().scaleX(1.0f).scaleY(1.0f).setDuration(120L).start();
                return;
        }
    }

    /**
     * Shortcut constructor that fixes variant 1; its argument order differs from the general
     * constructor.
     */
    public ChannelUiUpdater(String id, PlayerExoActivity base, int code, int episode, Button nextEpisodeUrl, PlayerView maybeUrl) {
        this.variant = 1;
        this.id = id;
        this.base = base;
        this.code = code;
        this.episode = episode;
        this.nextEpisodeUrl = nextEpisodeUrl;
        this.maybeUrl = maybeUrl;
    }
}
