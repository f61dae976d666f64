package com.jalritra.plus.tv;

import androidx.appcompat.widget.AppCompatImageButton;

import qc.p_2;

public final /* synthetic */ class TvDetailsBoolFunction implements p_2 {
    public final /* synthetic */ int kind;
    public final /* synthetic */ h.l_2 activity;
    public final /* synthetic */ AppCompatImageButton button;

    public /* synthetic */ TvDetailsBoolFunction(h.l_2 activity, AppCompatImageButton appCompatImageButton, int i) {
        this.kind = i;
        this.activity = activity;
        this.button = appCompatImageButton;
    }

    @Override // qc.p_2
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                return TvMovieDetailsActivity.postFavoriteResult(this.button, ((Boolean) obj).booleanValue(), (TvMovieDetailsActivity) this.activity, ((Boolean) obj2).booleanValue());
            default:
                return TvSeriesDetailsActivity.handleFavoriteResult(this.button, ((Boolean) obj).booleanValue(), (TvSeriesDetailsActivity) this.activity, ((Boolean) obj2).booleanValue());
        }
    }
}
