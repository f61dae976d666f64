package app.platform;

import android.app.job.JobInfo;
import android.media.LoudnessCodecController;

import q2.h_2;

import y8.a_2;

public abstract class LoudnessCompat {

    public static LoudnessCodecController createLoudnessController(int audioSession, h_2 listener) {
        // a_2.INSTANCE is passed as the executor that delivers listener callbacks.
        return LoudnessCodecController.create(audioSession, a_2.INSTANCE, listener);
    }

    public static void setTraceTag(JobInfo.Builder builder, String tag) {
        builder.setTraceTag(tag);
    }

}
