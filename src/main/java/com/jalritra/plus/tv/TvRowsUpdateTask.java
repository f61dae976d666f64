package com.jalritra.plus.tv;

import java.util.List;

public final /* synthetic */ class TvRowsUpdateTask implements Runnable {
    public final /* synthetic */ int kind;
    public final /* synthetic */ List firstList;
    public final /* synthetic */ List secondList;
    public final /* synthetic */ TvRowsFragment fragment;
    public final /* synthetic */ int position;

    public /* synthetic */ TvRowsUpdateTask(List list, List list2, TvRowsFragment tvRowsFragment, int i, int i2) {
        this.kind = i2;
        this.firstList = list;
        this.secondList = list2;
        this.fragment = tvRowsFragment;
        this.position = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                TvRowsFragment.buildTrendingMovieRows(this.firstList, this.secondList, this.fragment, this.position);
                break;
            default:
                TvRowsFragment.buildTrendingSeriesRows(this.firstList, this.secondList, this.fragment, this.position);
                break;
        }
    }
}
