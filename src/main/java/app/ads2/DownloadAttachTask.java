/*
 * Follows a DownloadManager download that is already enqueued, from its id, until it ends. run
 * polls that download's row, posts progress and status updates to the activity's main looper, and
 * on success stores the finished APK details in shared preferences, shows an install notification
 * and posts a TaskRunnable. It shares state with UpdateInstaller: the active download record,
 * downloadInProgress and activeDownloadId are cleared when the download succeeds, fails or can no
 * longer be found. resumeGuard is set back to false whenever run exits. run blocks in Thread.sleep
 * between checks.
 */
package app.ads2;

import android.app.DownloadManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import androidx.core.content.FileProvider;

import app.callbacks.StatusProgressRunnable;

import app.dispatch2.TaskRunnable;

import com.jalritra.plus.ForceUpdateActivity;

import java.io.File;

public final class DownloadAttachTask implements Runnable {
   public final long downloadId;
   public final DownloadManager downloadManager;
   public final ForceUpdateActivity activity;
   public final int versionCode;
   public final String apkUrl;

   public DownloadAttachTask(long downloadId, DownloadManager downloadManager, ForceUpdateActivity activity, int versionCode, String apkUrl) {
      this.downloadId = downloadId;
      this.downloadManager = downloadManager;
      this.activity = activity;
      this.versionCode = versionCode;
      this.apkUrl = apkUrl;
   }

   @Override
   public final void run() {
      ForceUpdateActivity activity = this.activity;
      // Counts the completed checks. The loop stops after 600 of them.
      int attempts = 0;
      // Makes the waiting status (6) post at most once per run.
      boolean waitingShown = false;
      // Starts at -1 so the first computed percentage always differs and gets posted.
      int lastProgress = -1;
      try {
         // Poll the download status once per second, for at most 600 checks.
         while (attempts < 600) {
            // The sleep comes before each query, so the first check happens about one second after
            // run starts. If the download is still running after the 600th check, the loop just
            // ends, and only resumeGuard is reset.
            Thread.sleep(1000L);
            attempts++;
            Cursor cursor = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));
            // Stays false when the cursor is null or has no row. The code after the cursor block
            // then treats the download id as gone.
            boolean found = false;
            if (cursor != null) {
               boolean finished = false;
               try {
                  if (cursor.moveToFirst()) {
                     int statusIndex = cursor.getColumnIndex("status");
                     int status;
                     // A missing column gives -1, which matches none of the status checks below,
                     // so the row counts as still in progress.
                     if (statusIndex >= 0) {
                        status = cursor.getInt(statusIndex);
                     } else {
                        status = -1;
                     }
                     int bytesIndex = cursor.getColumnIndex("bytes_so_far");
                     int totalIndex = cursor.getColumnIndex("total_size");
                     long bytesSoFar;
                     if (bytesIndex >= 0) {
                        bytesSoFar = cursor.getLong(bytesIndex);
                     } else {
                        bytesSoFar = -1L;
                     }
                     long totalSize;
                     if (totalIndex >= 0) {
                        totalSize = cursor.getLong(totalIndex);
                     } else {
                        totalSize = -1L;
                     }
                     // Statuses 1 and 4 are DownloadManager PENDING and PAUSED. The waiting status
                     // is posted while no bytes or no total size have been reported yet.
                     if (!waitingShown && (status == 1 || status == 4) && (bytesSoFar <= 0L || totalSize <= 0L)) {
                        try {
                           // Failures when posting are swallowed so that polling continues.
                           new Handler(activity.getMainLooper()).post(new StatusProgressRunnable(6));
                        } catch (Exception ignored) {
                        }
                        waitingShown = true;
                     }
                     if (totalSize > 0L && bytesSoFar >= 0L) {
                        // Multiplies before dividing to keep integer precision: 2,500,000 of
                        // 10,000,000 bytes gives 25. coerceIn keeps the value within 0..100 even
                        // if the reported byte count exceeds the total.
                        int progress = kotlin.ranges.RangesKt.coerceIn((int) (bytesSoFar * 100L / totalSize), 0, 100);
                        // Only changes are posted, so repeated checks at the same percentage send
                        // nothing.
                        if (progress != lastProgress) {
                           try {
                              new Handler(activity.getMainLooper()).post(new ProgressRunnable(progress, 0));
                           } catch (Exception ignored) {
                           }
                           lastProgress = progress;
                        }
                     }
                     // Status 8 (SUCCESSFUL) clears the shared download state before any install
                     // steps run, so a failure while preparing the install leaves that state
                     // cleared anyway.
                     if (status == 8) {
                        Log.d("UpdateLogs", "tryAttachToActiveDownload: STATUS_SUCCESSFUL");
                        UpdateInstaller.clearActiveDownload(activity);
                        UpdateInstaller.downloadInProgress.set(false);
                        UpdateInstaller.activeDownloadId = -1L;
                        try {
                           new Handler(activity.getMainLooper()).post(new StatusProgressRunnable(2));
                        } catch (Exception ignored) {
                        }
                        // If the APK is not in the app's external Downloads directory, the task
                        // still finishes but skips the install steps.
                        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "MegaPlay_update.apk");
                        if (file.exists()) {
                           try {
                              // The authority is the package name plus ".fileprovider". If
                              // getUriForFile throws, the exception is caught below and logged,
                              // and nothing is stored.
                              Uri uriForFile = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
                              // apply writes the version code, the URL and the content URI
                              // asynchronously.
                              activity.getSharedPreferences("MegaPlay_prefs", 0).edit().putInt("last_apk_versionCode", versionCode).putString("last_apk_url", apkUrl).putString("pending_apk_uri", uriForFile.toString()).apply();
                              UpdateInstaller.showInstallNotification(activity, uriForFile);
                              new Handler(activity.getMainLooper()).post(new TaskRunnable(14, activity, uriForFile));
                           } catch (Exception e) {
                              Log.e("UpdateLogs", "tryAttachToActiveDownload: prepare install failed", e);
                           }
                        }
                        finished = true;
                     } else if (status == 16) {
                        Log.w("UpdateLogs", "tryAttachToActiveDownload: STATUS_FAILED");
                        UpdateInstaller.clearActiveDownload(activity);
                        UpdateInstaller.downloadInProgress.set(false);
                        UpdateInstaller.activeDownloadId = -1L;
                        finished = true;
                     } else {
                        // Any other status, including running, pending, paused or -1, keeps the
                        // loop going.
                        found = true;
                     }
                  }
               } catch (Throwable t) {
                  // Closes the cursor while keeping t as the primary throwable. A rethrown
                  // Exception reaches the outer catch; other throwables leave run after the
                  // finally block.
                  kotlin.io.CloseableKt.closeFinally(cursor, t);
                  throw t;
               }
               // On the normal path the cursor is closed before any return.
               cursor.close();
               if (finished) {
                  return;
               }
            }
            // A null cursor or an empty result means the id is no longer known, so the state is
            // cleared and the task stops.
            if (!found) {
               Log.w("UpdateLogs", "tryAttachToActiveDownload: downloadId not found, clearing state");
               UpdateInstaller.clearActiveDownload(activity);
               UpdateInstaller.downloadInProgress.set(false);
               UpdateInstaller.activeDownloadId = -1L;
               return;
            }
         }
      } catch (Exception e) {
         // Exceptions, including an InterruptedException from the sleep, are only logged. The
         // shared download state is not cleared on this path.
         Log.e("UpdateLogs", "tryAttachToActiveDownload: error", e);
      } finally {
         UpdateInstaller.resumeGuard.set(false);
      }
   }
}
