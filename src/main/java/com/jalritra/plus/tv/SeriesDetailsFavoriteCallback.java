/*
 * One-argument callback that carries a TvSeriesDetailsActivity and an image button. caseId 0 takes
 * a Boolean for onFavoriteStateChanged and any other caseId takes a ContentItem for
 * toggleFavoriteAction; the handler's result is returned.
 */
package com.jalritra.plus.tv;

import androidx.appcompat.widget.AppCompatImageButton;

import com.jalritra.plus.model.ContentItem;

import kotlin.jvm.functions.Function1;

public final class SeriesDetailsFavoriteCallback implements Function1<Object, Object> {
    // Picks which of the grouped lambda bodies runs.
    public final int caseId;
    public final TvSeriesDetailsActivity activity;
    public final AppCompatImageButton button;

    public SeriesDetailsFavoriteCallback(TvSeriesDetailsActivity activity, AppCompatImageButton button, int caseId) {
        this.caseId = caseId;
        this.activity = activity;
        this.button = button;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.caseId) {
            case 0:
                // Unboxing a null value throws NullPointerException. This handler takes the button
                // first and the activity last, the reverse of the other branch.
                return TvSeriesDetailsActivity.onFavoriteStateChanged(this.button, ((Boolean) value).booleanValue(), this.activity);
            default:
                return TvSeriesDetailsActivity.toggleFavoriteAction(this.activity, this.button, (ContentItem) value);
        }
    }
}
