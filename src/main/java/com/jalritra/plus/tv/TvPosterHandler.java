package com.jalritra.plus.tv;

import android.widget.ImageView;

public final /* synthetic */ class TvPosterHandler implements qc.l_2 {
    public final /* synthetic */ int kind;
    public final /* synthetic */ ImageView imageView;

    public /* synthetic */ TvPosterHandler(ImageView imageView, int i) {
        this.kind = i;
        this.imageView = imageView;
    }

    @Override // qc.l_2
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return TvMovieDetailsActivity.loadPosterIfPresent(this.imageView, (String) obj);
            default:
                return TvSeriesDetailsActivity.loadPosterIfPresent(this.imageView, (String) obj);
        }
    }
}
