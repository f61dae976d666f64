/*
 * Click handler that, for kind 0, treats the stored object as a DownloadsSeriesDetailActivity and
 * selects the season at the stored position; any other kind throws IllegalArgumentException.
 */
package app.download;

import android.view.View;

import com.jalritra.plus.downloads.DownloadsSeriesDetailActivity;


public final class SeriesClickListener implements View.OnClickListener {

    public final int kind;
    /**
     * Passed unchanged to selectSeason2; no range check is made here.
     */
    public final int position;
    /**
     * For kind 0 this must be a DownloadsSeriesDetailActivity, or the cast throws
     * ClassCastException.
     */
    public final Object item;

    public SeriesClickListener(Object item, int position, int kind) {
        this.kind = kind;
        this.item = item;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {

        int kind = this.kind;
        int position = this.position;
        Object item = this.item;

        switch (kind) {
            case 0:
                DownloadsSeriesDetailActivity activity = (DownloadsSeriesDetailActivity)item;
                activity.selectSeason2(position);
                break;
            default:
                // Options-popup kinds are media3 internals, kept in SeriesClickListenerLibrary.
                throw new IllegalArgumentException("SeriesClickListener: no branch for kind " + kind);
        }

    }   
}
