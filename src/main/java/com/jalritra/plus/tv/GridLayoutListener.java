/*
 * Global-layout listener that, on each layout pass of the observed tree, hands a grid fragment and
 * its GridLayoutManager to TvFilmesFragment.onGridLayoutPass for caseId 0 or to
 * TvSeriesFragment.applySpanOnResize otherwise. The callback itself gets no arguments, so
 * everything it needs comes from the fields.
 */
package com.jalritra.plus.tv;

import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

public final class GridLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    // Picks which of the grouped lambda bodies runs.
    public final int caseId;
    public final Fragment fragment;
    public final GridLayoutManager layoutManager;

    public GridLayoutListener(Fragment fragment, GridLayoutManager layoutManager, int caseId) {
        this.caseId = caseId;
        this.fragment = fragment;
        this.layoutManager = layoutManager;
    }

    @Override
    public final void onGlobalLayout() {
        switch (this.caseId) {
            case 0:
                TvFilmesFragment.onGridLayoutPass((TvFilmesFragment)this.fragment, this.layoutManager);
                return;
            default:
                TvSeriesFragment.applySpanOnResize((TvSeriesFragment)this.fragment, this.layoutManager);
                return;
        }
    }
}
