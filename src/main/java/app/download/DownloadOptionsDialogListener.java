/*
 * Handles a choice in the share, save-to-gallery and delete dialog for a downloaded file. Kinds 0
 * and 1 forward to DownloadsActivity's shareDownload, saveDownloadToGallery and deleteDownload.
 * Kind 2 and any higher kind forward to DownloadsSeriesDetailActivity's shareEpisode,
 * saveEpisodeToGallery and deleteEpisode. The stored context must be the matching activity, or the
 * choice is ignored. The dialog is dismissed on every path.
 */
package app.download;

import android.content.Context;
import android.content.DialogInterface;

import com.jalritra.plus.downloads.DownloadsActivity;
import com.jalritra.plus.downloads.DownloadsSeriesDetailActivity;

public final class DownloadOptionsDialogListener implements DialogInterface.OnClickListener {
    /**
     * 0 and 1 target the movie downloads screen, and 2 and above target the series detail screen.
     * DownloadItemClickListener passes 1, and DownloadItemLongClickListener passes 0 and 3.
     */
    public final int kind;
    /**
     * The context the dialog was built with; it is only used if it is the activity matching kind.
     */
    public final Context context;
    public final Item item;

    public DownloadOptionsDialogListener(Context context, Item itemWrapper, int kind) {
        this.kind = kind;
        this.context = context;
        // The constructor argument itemWrapper is kept as item and passed unchanged to the
        // activity methods.
        this.item = itemWrapper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int kind = this.kind;
        Item item = this.item;
        switch (kind) {
            case 0:
                Context context = this.context;
                DownloadsActivity activity = null;
                // A context of any other type leaves activity null, so no action runs, but the
                // dialog still closes.
                if (context instanceof DownloadsActivity) activity = (DownloadsActivity)context;
                // which is the index into the options array: 0 shares, 1 saves to the gallery, 2
                // deletes, and any other value does nothing.
                switch (which) {
                    case 0:
                        if (activity != null) DownloadsActivity.shareDownload((DownloadsActivity)activity, (Item)item);
                        break;
                    case 1:
                        if (activity != null) DownloadsActivity.saveDownloadToGallery((DownloadsActivity)activity, (Item)item);
                        break;
                    case 2:
                        if (activity != null) DownloadsActivity.deleteDownload((DownloadsActivity)activity, (Item)item);
                }
                // Dismissed in every case, including when no action ran.
                dialog.dismiss();
                break;
            case 1:
                context = this.context;
                activity = null;
                if (context instanceof DownloadsActivity) activity = (DownloadsActivity)context;
                switch (which) {
                    case 0:
                        if (activity != null) DownloadsActivity.shareDownload((DownloadsActivity)activity, (Item)item);
                        break;
                    case 1:
                        if (activity != null) DownloadsActivity.saveDownloadToGallery((DownloadsActivity)activity, (Item)item);
                        break;
                    case 2:
                        if (activity != null) DownloadsActivity.deleteDownload((DownloadsActivity)activity, (Item)item);
                }
                dialog.dismiss();
                break;
            case 2:
                context = this.context;
                DownloadsSeriesDetailActivity activity0 = (DownloadsSeriesDetailActivity)null;
                // Same guard as above, against the series detail activity.
                if (context instanceof DownloadsSeriesDetailActivity) activity0 = (DownloadsSeriesDetailActivity)context;
                // Same index mapping, applied to the episode methods.
                switch(which){
                    case 0:
                        if (activity0 != null) DownloadsSeriesDetailActivity.shareEpisode((DownloadsSeriesDetailActivity)activity0, (Item)item);
                        break;
                    case 1:
                        if (activity0 != null) DownloadsSeriesDetailActivity.saveEpisodeToGallery((DownloadsSeriesDetailActivity)activity0, (Item)item);
                        break;
                    case 2:
                        if (activity0 != null) DownloadsSeriesDetailActivity.deleteEpisode((DownloadsSeriesDetailActivity)activity0, (Item)item);
                }
                dialog.dismiss();
                break;
            default:
                context = this.context;
                activity0 = (DownloadsSeriesDetailActivity)null;
                if (context instanceof DownloadsSeriesDetailActivity) activity0 = (DownloadsSeriesDetailActivity)context;
                switch(which){
                    case 0:
                        if (activity0 != null) DownloadsSeriesDetailActivity.shareEpisode((DownloadsSeriesDetailActivity)activity0, (Item)item);
                        break;
                    case 1:
                        if (activity0 != null) DownloadsSeriesDetailActivity.saveEpisodeToGallery((DownloadsSeriesDetailActivity)activity0, (Item)item);
                        break;
                    case 2:
                        if (activity0 != null) DownloadsSeriesDetailActivity.deleteEpisode((DownloadsSeriesDetailActivity)activity0, (Item)item);
                }
                dialog.dismiss();
                // Returning here ends the method, just as break does in the other branches.
                return;
        }

    }
}
