/*
 * A click listener that captures a content item, an image button, a flag and a details activity.
 * On click it hands them, with the clicked view, to the movie or series favorite-click handler.
 */
package com.jalritra.plus.tv;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

import com.jalritra.plus.model.ContentItem;

public final class TvDetailsClickListener implements View.OnClickListener {
    public final int kind;
    public final ContentItem item;
    public final AppCompatImageButton button;
    public final boolean flag;
    /**
     * Stored as the common AppCompatActivity type. It must be a TvMovieDetailsActivity when kind
     * is 0 and a TvSeriesDetailsActivity otherwise, or the cast in onClick fails.
     */
    public final androidx.appcompat.app.AppCompatActivity activity;

    public TvDetailsClickListener(ContentItem contentItem, AppCompatImageButton appCompatImageButton, boolean flag, androidx.appcompat.app.AppCompatActivity activity, int kind) {
        this.kind = kind;
        this.item = contentItem;
        this.button = appCompatImageButton;
        this.flag = flag;
        this.activity = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The item and button casts restate their declared types, so only the activity cast can
        // fail. Any kind other than 0 takes the series path.
        switch (this.kind) {
            case 0:
                TvMovieDetailsActivity.onFavoriteClicked((ContentItem) this.item, (AppCompatImageButton) this.button, this.flag, (TvMovieDetailsActivity) this.activity, view);
                break;
            default:
                TvSeriesDetailsActivity.onFavoriteClick((ContentItem) this.item, (AppCompatImageButton) this.button, this.flag, (TvSeriesDetailsActivity) this.activity, view);
                break;
        }
    }
}
