/*
 * A click listener with two modes, set by which constructor is used. One mode forwards a content
 * item, a flag, the movie-details activity and the clicked view to a play handler. The other may
 * invoke a function stored on an OrderAdapter with a BoostRequest.
 */
package com.jalritra.plus.tv;

import android.view.View;

import app.feed.BoostRequest;
import app.feed.OrderAdapter;

import com.jalritra.plus.model.ContentItem;

public final class TvClickAction implements View.OnClickListener {
    public final int kind;
    public final boolean flag;
    /**
     * Holds the ContentItem in mode 0 and the OrderAdapter in mode 1, so its real type depends on
     * kind.
     */
    public final Object first;
    public final Object second;

    /**
     * Fixes kind to 0, so onClick takes the play path.
     */
    public TvClickAction(ContentItem item, boolean flag, TvMovieDetailsActivity activity) {
        this.kind = 0;
        this.first = item;
        this.flag = flag;
        this.second = activity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                TvMovieDetailsActivity.onPlayClicked((ContentItem) this.first, this.flag, (TvMovieDetailsActivity) this.second, view);
                break;
            default:
                // These casts hold only because the second constructor stored exactly these types.
                OrderAdapter holder = (OrderAdapter) this.first;
                BoostRequest entry = (BoostRequest) this.second;
                // When flag is true the click is ignored. When false, labels is cast to a
                // one-argument function and called with the entry, and its return value is
                // dropped.
                if (!this.flag) {
                    ((kotlin.jvm.functions.Function1) holder.labels).invoke(entry);
                }
                break;
        }
    }

    /**
     * Fixes kind to 1, so onClick takes the OrderAdapter path.
     */
    public TvClickAction(boolean flag, OrderAdapter holder, BoostRequest entry) {
        this.kind = 1;
        this.flag = flag;
        this.first = holder;
        this.second = entry;
    }
}
