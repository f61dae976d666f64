package com.jalritra.plus.tv;

import android.view.View;

import app.callbacks.t7_2;

import com.jalritra.plus.model.ContentItem;

public final /* synthetic */ class TvClickAction implements View.OnClickListener {
    public final /* synthetic */ int kind;
    public final /* synthetic */ boolean flag;
    public final /* synthetic */ Object first;
    public final /* synthetic */ Object second;

    public /* synthetic */ TvClickAction(ContentItem item, boolean flag, TvMovieDetailsActivity activity) {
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
                hb.d_2 holder = (hb.d_2) this.first;
                hb.f1_2 entry = (hb.f1_2) this.second;
                if (!this.flag) {
                    ((t7_2) holder.c).invoke(entry);
                }
                break;
        }
    }

    public /* synthetic */ TvClickAction(boolean flag, hb.d_2 holder, hb.f1_2 entry) {
        this.kind = 1;
        this.flag = flag;
        this.first = holder;
        this.second = entry;
    }
}
