// Stand-in/replacement for Google Mobile Ads (play-services-ads), written for this project (not the real library):
// play-services-ads cannot be had here, so ads never load: every load reports a failure, and the no-ad paths run.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.VideoOptions;

/** Options of a native ad request. */
public final class NativeAdOptions {
    private final VideoOptions videoOptions;

    NativeAdOptions(VideoOptions videoOptions) {
        this.videoOptions = videoOptions;
    }

    public VideoOptions getVideoOptions() {
        return videoOptions;
    }

    public static final class Builder {
        private VideoOptions videoOptions;

        public Builder setVideoOptions(VideoOptions options) {
            this.videoOptions = options;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(videoOptions);
        }
    }
}
