/*
 * One-argument callback bound to a TvSeriesActivity. caseId 0 treats the value as a ContentItem
 * for openSeriesDetail, any other value treats it as a List for publishSeries, and the handler's
 * result is returned to the caller.
 */
package com.jalritra.plus.tv;

import com.jalritra.plus.model.ContentItem;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class SeriesActivityCallback implements Function1<Object, Object> {
    // Picks which of the grouped lambda bodies runs.
    public final int caseId;
    public final TvSeriesActivity activity;

    public SeriesActivityCallback(TvSeriesActivity activity, int caseId) {
        this.caseId = caseId;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.caseId) {
            case 0:
                return TvSeriesActivity.openSeriesDetail(this.activity, (ContentItem) value);
            default:
                return TvSeriesActivity.publishSeries(this.activity, (List) value);
        }
    }
}
