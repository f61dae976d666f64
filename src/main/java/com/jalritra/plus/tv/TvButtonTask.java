/*
 * A Runnable that carries a boolean and an image button and, when run, hands both to one of two
 * static methods. Its kind value picks the movie-details handler or the series-details handler.
 */
package com.jalritra.plus.tv;

import androidx.appcompat.widget.AppCompatImageButton;

public final class TvButtonTask implements Runnable {
    public final int kind;
    public final boolean flag;
    public final AppCompatImageButton button;

    public TvButtonTask(boolean flag, AppCompatImageButton appCompatImageButton, int kind) {
        this.kind = kind;
        this.flag = flag;
        this.button = appCompatImageButton;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Kind 0 selects the movie-details method; any other value, not just 1, falls through to
        // the series-details method.
        switch (this.kind) {
            case 0:
                TvMovieDetailsActivity.setFavoriteIcon(this.flag, this.button);
                break;
            default:
                TvSeriesDetailsActivity.applyFavoriteState(this.flag, this.button);
                break;
        }
    }
}
