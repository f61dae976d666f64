package app.platform;

import android.app.job.JobInfo;
import android.media.LoudnessCodecController;

import android.media.LoudnessCodecController.OnLoudnessCodecUpdateListener;

import com.google.common.util.concurrent.MoreExecutors;

public abstract class LoudnessCompat {

    public static LoudnessCodecController createLoudnessController(int audioSession, OnLoudnessCodecUpdateListener listener) {
        // a_2.INSTANCE is passed as the executor that delivers listener callbacks.
        return LoudnessCodecController.create(audioSession, MoreExecutors.directExecutor(), listener);
    }

    public static void setTraceTag(JobInfo.Builder builder, String tag) {
        builder.setTraceTag(tag);
    }

}
