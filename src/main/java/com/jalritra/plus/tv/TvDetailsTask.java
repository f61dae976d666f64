/*
 * A Runnable carrying an image button, a details activity and two flags. When run, it passes them
 * to the movie or series method that shows the outcome of a favorite update.
 */
package com.jalritra.plus.tv;

import androidx.appcompat.widget.AppCompatImageButton;

public final class TvDetailsTask implements Runnable {
    public final int kind;
    /**
     * first holds the button and second the activity; both are Object so one class serves both
     * screens.
     */
    public final Object first;
    public final Object second;
    public final boolean firstFlag;
    public final boolean secondFlag;

    @Override // java.lang.Runnable
    public final void run() {
        // Unlike the other dispatchers in this package there is no default branch: kinds 0 and 1
        // are handled, and any other value makes run do nothing.
        switch (this.kind) {
            case 0:
                TvMovieDetailsActivity.showFavoriteUpdateResult((AppCompatImageButton) this.first, this.firstFlag, (TvMovieDetailsActivity) this.second, this.secondFlag);
                break;
            case 1:
                TvSeriesDetailsActivity.showFavoriteResult((AppCompatImageButton) this.first, this.firstFlag, (TvSeriesDetailsActivity) this.second, this.secondFlag);
                break;
        }
    }

    /**
     * The argument order differs from the field order: the activity sits between the two flags,
     * which matches the order run passes on.
     */
    public TvDetailsTask(AppCompatImageButton appCompatImageButton, boolean firstFlag, androidx.appcompat.app.AppCompatActivity activity, boolean secondFlag, int kind) {
        this.kind = kind;
        this.first = appCompatImageButton;
        this.firstFlag = firstFlag;
        this.second = activity;
        this.secondFlag = secondFlag;
    }
}
