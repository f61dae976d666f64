/*
 * A two-argument Kotlin function that pairs an image button with a details activity. Given two
 * Boolean arguments, it calls the movie or series favorite-result method and returns its result.
 */
package com.jalritra.plus.tv;

import androidx.appcompat.widget.AppCompatImageButton;

import kotlin.jvm.functions.Function2;

public final class TvDetailsBoolFunction implements Function2<Object, Object, Object> {
    public final int kind;
    /**
     * Typed as AppCompatActivity so both details screens fit; invoke casts it to the one kind
     * requires.
     */
    public final androidx.appcompat.app.AppCompatActivity activity;
    public final AppCompatImageButton button;

    public TvDetailsBoolFunction(androidx.appcompat.app.AppCompatActivity activity, AppCompatImageButton appCompatImageButton, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.button = appCompatImageButton;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // Both arguments are unboxed in order: the first goes right after the button and the
        // second last, so swapping them at the caller swaps their meaning. A null argument throws
        // NullPointerException on unboxing.
        switch (this.kind) {
            case 0:
                return TvMovieDetailsActivity.postFavoriteResult(this.button, ((Boolean) obj).booleanValue(), (TvMovieDetailsActivity) this.activity, ((Boolean) obj2).booleanValue());
            default:
                return TvSeriesDetailsActivity.handleFavoriteResult(this.button, ((Boolean) obj).booleanValue(), (TvSeriesDetailsActivity) this.activity, ((Boolean) obj2).booleanValue());
        }
    }
}
