/*
 * A one-argument Kotlin function that takes a String and passes it, with a captured ImageView, to
 * the movie or series details poster loader, returning that loader's result.
 */
package com.jalritra.plus.tv;

import android.widget.ImageView;

public final class TvPosterHandler implements kotlin.jvm.functions.Function1<Object, Object> {
    public final int kind;
    public final ImageView imageView;

    public TvPosterHandler(ImageView imageView, int kind) {
        this.kind = kind;
        this.imageView = imageView;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // Kind 0 selects the movie loader and any other kind the series one. The argument is cast
        // to String, so a non-String throws ClassCastException.
        switch (this.kind) {
            case 0:
                return TvMovieDetailsActivity.loadPosterIfPresent(this.imageView, (String) obj);
            default:
                return TvSeriesDetailsActivity.loadPosterIfPresent(this.imageView, (String) obj);
        }
    }
}
