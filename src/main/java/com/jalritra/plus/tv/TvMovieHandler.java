/*
 * A one-argument Kotlin function bound to a movie-details activity and an image button. Depending
 * on kind, it takes either a ContentItem or a Boolean.
 */
package com.jalritra.plus.tv;

import androidx.appcompat.widget.AppCompatImageButton;

import com.jalritra.plus.model.ContentItem;

public final class TvMovieHandler implements kotlin.jvm.functions.Function1<Object, Object> {
    public final int kind;
    public final TvMovieDetailsActivity activity;
    public final AppCompatImageButton button;

    public TvMovieHandler(TvMovieDetailsActivity tvMovieDetailsActivity, AppCompatImageButton appCompatImageButton, int kind) {
        this.kind = kind;
        this.activity = tvMovieDetailsActivity;
        this.button = appCompatImageButton;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // Kind 0 expects a ContentItem and passes the activity first. Any other kind unboxes a
        // Boolean and passes the button first and the activity last; a null Boolean throws
        // NullPointerException.
        switch (this.kind) {
            case 0:
                return TvMovieDetailsActivity.handleFavoriteToggle(this.activity, this.button, (ContentItem) obj);
            default:
                return TvMovieDetailsActivity.updateFavoriteUi(this.button, ((Boolean) obj).booleanValue(), this.activity);
        }
    }
}
