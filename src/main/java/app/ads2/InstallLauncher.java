/*
 * Starts the system package installer for an APK content URI from a given activity. It is a
 * Runnable, so it can be posted to a handler. Both constructors build the same INSTALL_PACKAGE
 * intent. The type 1 constructor takes two arguments; the type 0 constructor also takes an
 * UpdateInstaller, which it does not keep. The two types differ only in log text and in whether
 * clearPendingInstall runs inside the try block. UpdateInstaller.installLaunching prevents
 * duplicate launches: only a compareAndSet from false to true starts the activity, and this class
 * never sets the flag back to false.
 */
package app.ads2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

public final class InstallLauncher implements Runnable {
   /**
    * Value 1 comes from the two-argument constructor and value 0 from the three-argument one. Any
    * nonzero value takes the first branch.
    */
   public final int type;
   public final Activity activity;
   public final Uri apkUri;

   public InstallLauncher(Activity activity, Uri apkUri) {
      this.type = 1;
      this.apkUri = apkUri;
      this.activity = activity;
   }

   public InstallLauncher(UpdateInstaller installer, Activity activity, Uri apkUri) {
      this.type = 0;
      this.activity = activity;
      this.apkUri = apkUri;
   }

   @Override
   public final void run() {
      Activity activity = this.activity;
      Uri apkUri = this.apkUri;
      if (this.type != 0) {
         Intent intent = new Intent("android.intent.action.INSTALL_PACKAGE");
         intent.setData(apkUri);
         // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, which lets the installer read the content
         // URI.
         intent.addFlags(1);
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         // Marks the install as not coming from an unknown source.
         intent.putExtra("android.intent.extra.NOT_UNKNOWN_SOURCE", true);
         Log.d("UpdateLogs", "launch: ACTION_INSTALL_PACKAGE uri=" + apkUri);
         // Runs outside the try block, so an exception here escapes run. The pending install is
         // cleared even when the launch is later skipped or fails.
         UpdateInstaller.clearPendingInstall(activity);

         try {
            // Once installLaunching is true, later runs only log a warning and start nothing.
            if (UpdateInstaller.installLaunching.compareAndSet(false, true)) {
               activity.startActivity(intent);
            } else {
               Log.w("UpdateLogs", "launch: installer already launching, skip duplicate start");
            }
         } catch (Exception e) {
            Log.e("UpdateLogs", "launch ACTION_INSTALL_PACKAGE failed", e);
         }

      } else {
         Intent intent = new Intent("android.intent.action.INSTALL_PACKAGE");
         intent.setData(apkUri);
         intent.addFlags(1);
         intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         intent.putExtra("android.intent.extra.NOT_UNKNOWN_SOURCE", true);

         try {
            Log.d("UpdateLogs", "existing: launching installer ACTION_INSTALL_PACKAGE");
            // In this branch, unlike the type 1 branch, an exception from clearing the pending
            // install is caught and logged.
            UpdateInstaller.clearPendingInstall(activity);
            if (UpdateInstaller.installLaunching.compareAndSet(false, true)) {
               activity.startActivity(intent);
            } else {
               Log.w("UpdateLogs", "existing: installer already launching, skip duplicate start");
            }
         } catch (Exception e) {
            Log.e("UpdateLogs", "existing: ACTION_INSTALL_PACKAGE failed", e);
         }

      }
   }
}
