package com.jalritra.plus.tv;

import androidx.media3.ui.PlayerView;

public final /* synthetic */ class TvPlayerTask implements Runnable {
    public final /* synthetic */ int kind;
    public final /* synthetic */ TvPlayerActivity activity;
    public final /* synthetic */ String url;
    public final /* synthetic */ PlayerView playerView;

    public /* synthetic */ TvPlayerTask(TvPlayerActivity tvPlayerActivity, String str, PlayerView playerView, int i) {
        this.kind = i;
        this.activity = tvPlayerActivity;
        this.url = str;
        this.playerView = playerView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                TvPlayerActivity.startPlaybackAfterRetry(this.activity, this.playerView, this.url);
                break;
            default:
                TvPlayerActivity.startWithUrlIfActive(this.activity, this.playerView, this.url);
                break;
        }
    }
}
