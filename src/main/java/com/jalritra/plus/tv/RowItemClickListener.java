/*
 * Click listener that binds one ContentItem to a TvRowsFragment handler, so each hero card or
 * button gets its own listener instance carrying its item.
 */
package com.jalritra.plus.tv;

import android.view.View;

import com.jalritra.plus.model.ContentItem;

public final class RowItemClickListener implements View.OnClickListener {
    public final int selector;

    public final TvRowsFragment fragment;
    public final ContentItem item;

    public RowItemClickListener(TvRowsFragment fragment, ContentItem item, int selector) {
        this.selector = selector;
        this.fragment = fragment;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // Selector 0 handles a click on the hero card and any other value a click on the hero
        // button. Both receive the same stored item and the clicked view.
        switch (selector) {
            case 0:
                TvRowsFragment.onHeroCardClick(fragment, item, v);
                break;
            default:
                TvRowsFragment.onHeroButtonClick(fragment, item, v);
                break;
        }
    }
}
