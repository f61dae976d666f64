/*
 * A Runnable for the series detail screen's UI thread that closes the loading dialog and then
 * shows a short toast. Kind 0 and any other kind differ only in the message text.
 */
package app.download;

import android.widget.Toast;

import app.ads2.LoadingDialog;

import com.jalritra.plus.downloads.DownloadsSeriesDetailActivity;

public final class SeriesToastTask implements Runnable {
  /**
   * 0 selects one message and any other value selects the other. SeriesDownloadAction maps its own
   * kinds crosswise onto these.
   */
  public final int kind;
  public final LoadingDialog callback;
  public final DownloadsSeriesDetailActivity activity;
  public SeriesToastTask(int kind, DownloadsSeriesDetailActivity activity, LoadingDialog callback) {
        this.kind = kind;
        this.callback = callback;
        this.activity = activity;
    }

  @Override
  public void run() {
    int kind = this.kind;
    DownloadsSeriesDetailActivity activity = this.activity;
    LoadingDialog callback = this.callback;
    int defaultInt;
    switch (kind) {
        case 0:
            defaultInt = DownloadsSeriesDetailActivity.DEFAULT_INT;
            try {
                // Any Throwable from dismissing is swallowed, so the toast below is still shown.
                callback.dismiss2();
            } catch (Throwable ignored) {}
            Toast.makeText(activity, "Não foi possível gerar o link agora.", Toast.LENGTH_SHORT).show();
            break;
        default:
            defaultInt = DownloadsSeriesDetailActivity.DEFAULT_INT;
            try {
                // Guarded in the same way as the branch above, so the toast always runs.
                callback.dismiss2();
            } catch (Throwable ignored) {}
            Toast.makeText(activity, "Não foi possível preparar o download agora.", Toast.LENGTH_SHORT).show();
        }
  } 
}
