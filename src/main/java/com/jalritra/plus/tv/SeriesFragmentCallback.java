/*
 * One-argument callback bound to a TvSeriesFragment that routes the value by caseId: 0 expects a
 * String for selectGenre, 1 a List for postLoadedSeries, and any other value a ContentItem for
 * onItemClick. The handler's return value goes back to the caller.
 */
package com.jalritra.plus.tv;

import com.jalritra.plus.model.ContentItem;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class SeriesFragmentCallback implements Function1<Object, Object> {
    // Picks which of the grouped lambda bodies runs.
    public final int caseId;
    public final TvSeriesFragment fragment;

    public SeriesFragmentCallback(TvSeriesFragment fragment, int caseId) {
        this.caseId = caseId;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.caseId) {
            case 0:
                return TvSeriesFragment.selectGenre(this.fragment, (String) value);
            case 1:
                return TvSeriesFragment.postLoadedSeries(this.fragment, (List) value);
            default:
                return TvSeriesFragment.onItemClick(this.fragment, (ContentItem) value);
        }
    }
}
