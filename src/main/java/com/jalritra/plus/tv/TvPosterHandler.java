package com.jalritra.plus.tv;

import android.widget.ImageView;

public final /* synthetic */ class TvPosterHandler implements kotlin.jvm.functions.Function1<Object, Object> {
    public final /* synthetic */ int kind;
    public final /* synthetic */ ImageView imageView;

    public /* synthetic */ TvPosterHandler(ImageView imageView, int i) {
        this.kind = i;
        this.imageView = imageView;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return TvMovieDetailsActivity.loadPosterIfPresent(this.imageView, (String) obj);
            default:
                return TvSeriesDetailsActivity.loadPosterIfPresent(this.imageView, (String) obj);
        }
    }
}
