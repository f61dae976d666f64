/*
 * Runnable that delivers a list of series items to TvSeriesFragment on whichever thread runs it.
 */
package com.jalritra.plus.tv;

import java.util.List;

public final class SeriesListTask implements Runnable {
    public final int selector;

    public final List items;
    public final TvSeriesFragment fragment;

    public SeriesListTask(TvSeriesFragment fragment, List items, int selector) {
        this.selector = selector;
        this.fragment = fragment;
        this.items = items;
    }

    @Override
    public void run() {
        // Selector 0 publishes the displayed items, 1 handles the first loaded list, and any other
        // value appends a page. The list is held by reference, so changes made before run are what
        // the fragment receives.
        switch (selector) {
            case 0:
                TvSeriesFragment.publishDisplayed(fragment, items);
                break;
            case 1:
                TvSeriesFragment.onSeriesLoaded(fragment, items);
                break;
            default:
                TvSeriesFragment.appendPage(fragment, items);
                break;
        }
    }
}
