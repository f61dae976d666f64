/*
 * A Runnable that holds a player activity, a URL and a PlayerView. When run, it passes them to one
 * of two player start methods.
 */
package com.jalritra.plus.tv;

import androidx.media3.ui.PlayerView;

public final class TvPlayerTask implements Runnable {
    public final int kind;
    public final TvPlayerActivity activity;
    public final String url;
    public final PlayerView playerView;

    /**
     * The constructor takes the URL before the view, but both target methods take the view before
     * the URL, so run reorders them.
     */
    public TvPlayerTask(TvPlayerActivity tvPlayerActivity, String url, PlayerView playerView, int kind) {
        this.kind = kind;
        this.activity = tvPlayerActivity;
        this.url = url;
        this.playerView = playerView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Kind 0 uses startPlaybackAfterRetry; any other kind uses startWithUrlIfActive.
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
