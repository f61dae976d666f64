package app.platform;

import android.content.ComponentName;
import android.content.Context;

import androidx.work.impl.background.systemjob.SystemJobService;

import x5.u_2;
import x5.w_2;

public final class SystemJobInfoConverter {
    public static final String d = u_2.g("SystemJobInfoConverter");

    public final ComponentName a;
    public final w_2 b;
    public final boolean c;

    public SystemJobInfoConverter(Context context, w_2 schedulerConfig, boolean forceRestart) {
        this.b = schedulerConfig;
        Context applicationContext = context.getApplicationContext();
        // Application context keeps the converter from holding an Activity; jobs target
        // SystemJobService.
        this.a = new ComponentName(applicationContext, SystemJobService.class);
        this.c = forceRestart;
    }
}
