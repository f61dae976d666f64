/*
 * One-argument callback that hands a clicked ContentItem to TvRowsFragment.
 */
package com.jalritra.plus.tv;

import com.jalritra.plus.model.ContentItem;

import kotlin.jvm.functions.Function1;

public final class RowItemCallback implements Function1<Object, Object> {
    public final int selector;

    public final TvRowsFragment fragment;

    public RowItemCallback(TvRowsFragment fragment, int selector) {
        this.selector = selector;
        this.fragment = fragment;
    }

    @Override
    public Object invoke(Object p0) {
        // Selector 0 sends the item to the row card handler and any other value to the
        // onViewCreated card handler. The handler's result is returned to the caller.
        switch (selector) {
            case 0:
                return TvRowsFragment.onRowCardClick(fragment, (ContentItem) p0);
            default:
                return TvRowsFragment.onViewCreatedCardClick(fragment, (ContentItem) p0);
        }
    }
}
