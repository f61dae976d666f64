/*
 * A Runnable that carries two lists, a rows fragment and a position. When run, it passes all four,
 * in that order, to the method that builds trending movie rows or trending series rows.
 */
package com.jalritra.plus.tv;

import java.util.List;

public final class TvRowsUpdateTask implements Runnable {
    public final int kind;
    /**
     * Raw List types, so element types are not checked here; they must be whatever the builder
     * method expects.
     */
    public final List firstList;
    public final List secondList;
    public final TvRowsFragment fragment;
    public final int position;

    public TvRowsUpdateTask(List list, List list2, TvRowsFragment tvRowsFragment, int position, int kind) {
        this.kind = kind;
        this.firstList = list;
        this.secondList = list2;
        this.fragment = tvRowsFragment;
        this.position = position;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Kind 0 builds movie rows; any other value builds series rows.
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
