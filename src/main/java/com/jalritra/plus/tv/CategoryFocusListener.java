/*
 * Focus listener shared by the category lists of three screens. Each focus change forwards the
 * selected flag and holder captured at construction, plus the view and the new focus state, to the
 * adapter picked by caseId.
 */
package com.jalritra.plus.tv;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class CategoryFocusListener implements View.OnFocusChangeListener {
    // Picks which of the grouped lambda bodies runs.
    public final int caseId;
    public final RecyclerView.ViewHolder holder;
    /**
     * Fixed when the listener is built, so a listener made before the selection changes keeps the
     * old value.
     */
    public final boolean selected;

    public CategoryFocusListener(boolean selected, RecyclerView.ViewHolder holder, int caseId) {
        this.caseId = caseId;
        this.selected = selected;
        this.holder = holder;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (this.caseId) {
            case 0:
                TvCanaisFragment.CategoriesAdapter.bindFocusVisual(this.selected, (TvCanaisFragment.CategoriesAdapter.VH) this.holder, view, hasFocus);
                return;
            case 1:
                TvFilmesFragment.CategoriesAdapter.onItemFocusChanged(this.selected, (TvFilmesFragment.CategoriesAdapter.VH) this.holder, view, hasFocus);
                return;
            // Any caseId besides 0 and 1 goes to the series adapter, so holder must then be that
            // adapter's VH.
            default:
                TvSeriesFragment.CategoriesAdapter.onCategoryFocusChanged(this.selected, (TvSeriesFragment.CategoriesAdapter.VH) this.holder, view, hasFocus);
                return;
        }
    }
}
