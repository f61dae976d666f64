/*
 * Delivers a download percentage to UpdateInstaller.downloadListener on whichever thread runs it;
 * DownloadAttachTask posts it to the main looper. The listener is read when run executes, so one
 * set or cleared after posting is the one used, and a null listener is skipped. Both type branches
 * behave the same.
 */
package app.ads2;

import kotlin.jvm.functions.Function1;

public final class ProgressRunnable implements Runnable {
   public final int type;
   public final int progress;

   public ProgressRunnable(int progress, int type) {
      this.type = type;
      this.progress = progress;
   }

   @Override
   public final void run() {
      switch(this.type) {
      case 0: {
         int progress = this.progress;
         Function1 listener = UpdateInstaller.downloadListener;
         if (listener != null) {
            listener.invoke(progress);
         }
         return;
      }
      default: {
         int progress = this.progress;
         Function1 listener = UpdateInstaller.downloadListener;
         if (listener != null) {
            listener.invoke(progress);
         }
         return;
      }
      }
   }
}
