package app.platform;

import android.content.ComponentName;
import android.content.Context;

import androidx.work.impl.background.systemjob.SystemJobService;

import androidx.work.Logger;
import androidx.work.Clock;

public final class SystemJobInfoConverter {
    public static final String d = Logger.tagWithPrefix("SystemJobInfoConverter");

    public final ComponentName a;
    public final Clock b;
    public final boolean c;

    public SystemJobInfoConverter(Context context, Clock schedulerConfig, boolean forceRestart) {
        this.b = schedulerConfig;
        Context applicationContext = context.getApplicationContext();
        // Application context keeps the converter from holding an Activity; jobs target
        // SystemJobService.
        this.a = new ComponentName(applicationContext, SystemJobService.class);
        this.c = forceRestart;
    }
}
