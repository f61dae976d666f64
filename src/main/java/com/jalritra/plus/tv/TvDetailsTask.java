package com.jalritra.plus.tv;

import androidx.appcompat.widget.AppCompatImageButton;

import java.util.concurrent.atomic.AtomicBoolean;

public final /* synthetic */ class TvDetailsTask implements Runnable {
    public final /* synthetic */ int kind;
    public final /* synthetic */ Object first;
    public final /* synthetic */ Object second;
    public final /* synthetic */ boolean firstFlag;
    public final /* synthetic */ boolean secondFlag;

    public /* synthetic */ TvDetailsTask(a8.a_2 source, AtomicBoolean atomicBoolean, boolean z, boolean z2) {
        this.kind = 2;
        this.first = source;
        this.second = atomicBoolean;
        this.firstFlag = z;
        this.secondFlag = z2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                TvMovieDetailsActivity.showFavoriteUpdateResult((AppCompatImageButton) this.first, this.firstFlag, (TvMovieDetailsActivity) this.second, this.secondFlag);
                break;
            case 1:
                TvSeriesDetailsActivity.showFavoriteResult((AppCompatImageButton) this.first, this.firstFlag, (TvSeriesDetailsActivity) this.second, this.secondFlag);
                break;
            default:
                a8.a_2 source = (a8.a_2) this.first;
                AtomicBoolean atomicBoolean = (AtomicBoolean) this.second;
                atomicBoolean.set(false);
                a0.h_2.n((a0.h_2) source.d, this.firstFlag, this.secondFlag);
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
