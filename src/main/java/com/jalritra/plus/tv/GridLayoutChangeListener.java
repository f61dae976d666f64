/*
 * Layout-change listener that relays each onLayoutChange call, with all eight new and old bounds,
 * to a grid fragment along with the GridLayoutManager captured at construction. caseId 0 sends it
 * to TvFilmesFragment and any other value sends it to TvSeriesFragment.
 */
package com.jalritra.plus.tv;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;

public final class GridLayoutChangeListener implements View.OnLayoutChangeListener {
    // Picks which of the grouped lambda bodies runs.
    public final int caseId;
    /**
     * Typed as Fragment so both screens can share the class. Each branch casts it to the concrete
     * type, so caseId and the fragment's class must agree.
     */
    public final Fragment fragment;
    public final GridLayoutManager layoutManager;

    public GridLayoutChangeListener(Fragment fragment, GridLayoutManager layoutManager, int caseId) {
        this.caseId = caseId;
        this.fragment = fragment;
        this.layoutManager = layoutManager;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        switch (this.caseId) {
            case 0:
                TvFilmesFragment.onGridLayoutChanged((TvFilmesFragment)this.fragment, this.layoutManager, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                return;
            default:
                TvSeriesFragment.onLayoutChanged((TvSeriesFragment)this.fragment, this.layoutManager, view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                return;
        }
    }
}
