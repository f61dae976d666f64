/*
 * One-argument callback that receives loaded rows for TvRowsFragment together with a list and an
 * index captured at creation.
 */
package com.jalritra.plus.tv;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function1;

public final class RowsCallback implements Function1<Object, Object> {
    public final int selector;

    public final ArrayList list;
    public final int index;
    public final TvRowsFragment fragment;

    public RowsCallback(TvRowsFragment fragment, ArrayList list, int index, int selector) {
        this.selector = selector;
        this.fragment = fragment;
        this.list = list;
        this.index = index;
    }

    @Override
    public Object invoke(Object p0) {
        // Selector 0 treats the argument as movie rows and any other value as series rows. The
        // captured list is the same object the creator passed in, so later changes to it are
        // visible to the handler.
        switch (selector) {
            case 0:
                return TvRowsFragment.onMovieRowsReady(fragment, list, index, (List) p0);
            default:
                return TvRowsFragment.onSeriesRowsReady(fragment, list, index, (List) p0);
        }
    }
}
