package app.platform;

import android.app.ActivityOptions;
import android.app.BroadcastOptions;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Gainmap;
import android.os.Bundle;

import com.jalritra.plus.InicioActivity;

/**
 * These calls exist only on newer Android releases; callers must check the SDK level first.
 */
public abstract class PlatformCompat {
    public static ActivityOptions setBackgroundActivityStart(ActivityOptions opts) {
        return opts.setPendingIntentBackgroundActivityStartMode(
                ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED);
    }

    public static BroadcastOptions enableIdentitySharing(BroadcastOptions options) {
        return options.setShareIdentityEnabled(true);
    }

    public static JobScheduler forWorkNamespace(JobScheduler scheduler) {
        // A fixed namespace keeps these jobs apart from jobs scheduled without one.
        return scheduler.forNamespace("androidx.work.systemjobscheduler");
    }

    public static void sendBroadcastWithOptions(Context context, Intent intent,
                                             Bundle options) {
        // A null permission lets any matching receiver get the broadcast.
        context.sendBroadcast(intent, /*receiverPermission=*/null, options);
    }

    public static void overrideTransition(InicioActivity activity) {
        // Zero type is the open transition; zero animations mean none plays.
        activity.overrideActivityTransition(0, 0, 0);
    }

    public static Gainmap newGainmap(Bitmap bI) {
        return new Gainmap(bI);
    }
}
