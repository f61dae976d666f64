/*
 * Dialog button on the series details screen that hands a season download to the downloader. The
 * season, episode count, item and extra are captured when the dialog is built and wrapped in a
 * SeriesActionInvoker at click time.
 */
package app.callbacks;

import android.content.DialogInterface;

import com.jalritra.plus.DetalhesSeriesActivity;
import com.jalritra.plus.model.ContentItem;

import app.ads2.AdsManager;
import app.ads2.ContinueWatchingRepo;

/**
 * Positive button that starts a series download through the downloader from
 * AdsManager.getDownloader. The dialog closes as soon as start returns, not when the download
 * ends.
 */
public final class SeriesDownloadClickListener implements DialogInterface.OnClickListener {
    public final DetalhesSeriesActivity activity;
    public final ContentItem item;
    public final int season;
    public final int nEpisodios;
    public final String extra;

    /**
     * Argument order differs from field order: displayIndex comes first and is stored as season,
     * and the activity comes third.
     */
    public SeriesDownloadClickListener(int displayIndex, int nEpisodios, DetalhesSeriesActivity detalhesSeriesActivity, ContentItem contentItem, String extra) {
        this.activity = detalhesSeriesActivity;
        this.item = contentItem;
        this.season = displayIndex;
        this.nEpisodios = nEpisodios;
        this.extra = extra;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        DetalhesSeriesActivity detalhesSeriesActivity = this.activity;
        // The downloader is looked up on every click, not cached. start receives the activity, the
        // invoker holding the captured values and a DetailsSeriesAction in mode 2.
        AdsManager.getDownloader(detalhesSeriesActivity).start(detalhesSeriesActivity,
                new SeriesActionInvoker(this.season, this.nEpisodios, detalhesSeriesActivity, this.item, this.extra),
                new DetailsSeriesAction(detalhesSeriesActivity, 2));
        dialogInterface.dismiss();
    }
}
