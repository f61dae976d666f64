package com.jalritra.plus.tv;

import androidx.appcompat.widget.AppCompatImageButton;

public final /* synthetic */ class TvDetailsTask implements Runnable {
    public final /* synthetic */ int kind;
    public final /* synthetic */ Object first;
    public final /* synthetic */ Object second;
    public final /* synthetic */ boolean firstFlag;
    public final /* synthetic */ boolean secondFlag;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                TvMovieDetailsActivity.showFavoriteUpdateResult((AppCompatImageButton) this.first, this.firstFlag, (TvMovieDetailsActivity) this.second, this.secondFlag);
                break;
            case 1:
                TvSeriesDetailsActivity.showFavoriteResult((AppCompatImageButton) this.first, this.firstFlag, (TvSeriesDetailsActivity) this.second, this.secondFlag);
                break;
        }
    }

    public /* synthetic */ TvDetailsTask(AppCompatImageButton appCompatImageButton, boolean z, androidx.appcompat.app.AppCompatActivity activity, boolean z2, int i) {
        this.kind = i;
        this.first = appCompatImageButton;
        this.firstFlag = z;
        this.second = activity;
        this.secondFlag = z2;
    }
}
