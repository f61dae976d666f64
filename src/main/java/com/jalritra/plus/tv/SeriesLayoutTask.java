/*
 * Runnable that applies a GridLayoutManager layout step on TvSeriesFragment, so the fragment can
 * schedule it after layout or adapter changes.
 */
package com.jalritra.plus.tv;

import androidx.recyclerview.widget.GridLayoutManager;

public final class SeriesLayoutTask implements Runnable {
    public final int selector;

    public final TvSeriesFragment fragment;
    public final GridLayoutManager manager;

    public SeriesLayoutTask(TvSeriesFragment fragment, GridLayoutManager manager, int selector) {
        this.selector = selector;
        this.fragment = fragment;
        this.manager = manager;
    }

    @Override
    public void run() {
        // Selector 0 sets spans on layout, while 1, 2 and 3 re-lay out after a change, an
        // insertion and a removal. Any value above 3, and any negative value, also takes the
        // removal path.
        switch (selector) {
            case 0:
                TvSeriesFragment.applySpanOnLayout(fragment, manager);
                break;
            case 1:
                TvSeriesFragment.relayoutOnChanged(fragment, manager);
                break;
            case 2:
                TvSeriesFragment.relayoutOnItemInserted(fragment, manager);
                break;
            default:
                TvSeriesFragment.relayoutOnItemRemoved(fragment, manager);
                break;
        }
    }
}
