/*
 * One-argument callback that passes a stored row id, together with the loaded contents, to
 * TvRowsFragment.
 */
package com.jalritra.plus.tv;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class RowsIdCallback implements Function1<Object, Object> {
    public final int selector;

    public final long rowId;
    public final TvRowsFragment fragment;

    public RowsIdCallback(TvRowsFragment fragment, long rowId, int selector) {
        this.selector = selector;
        this.fragment = fragment;
        this.rowId = rowId;
    }

    @Override
    public Object invoke(Object p0) {
        // Selector 0 handles an initial contents load and any other value a cache refresh result.
        // Both branches cast the argument to List.
        switch (selector) {
            case 0:
                return TvRowsFragment.onContentsLoaded(fragment, rowId, (List) p0);
            default:
                return TvRowsFragment.onRefreshCacheResult(fragment, rowId, (List) p0);
        }
    }
}
