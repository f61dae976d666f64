/*
 * Click listener that routes a click to one of ten static handlers, chosen by caseId, passing two
 * captured objects and the clicked view. The pair is untyped so one class can serve adapters,
 * activities and view holders, and each branch casts first and second to the types its handler
 * takes.
 */
package com.jalritra.plus.tv;

import android.view.View;

import com.jalritra.plus.model.Channel;
import com.jalritra.plus.model.ContentItem;

public final class DispatchClickListener implements View.OnClickListener {
    // Picks which of the grouped lambda bodies runs.
    public final int caseId;
    /**
     * The order differs by case. In cases 0 to 3 and 6 to 9, first is the adapter or activity. In
     * cases 4 and 5, first is the data item (TvCard or Channel) and second is its owner.
     */
    public final Object first;
    public final Object second;

    public DispatchClickListener(int caseId, Object first, Object second) {
        this.caseId = caseId;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onClick(View view) {
        switch (this.caseId) {
            case 0:
                TvCanaisFragment.CategoriesAdapter.invokeSelect((TvCanaisFragment.CategoriesAdapter) this.first, (TvCanaisFragment.CategoryUi) this.second, view);
                return;
            case 1:
                TvFilmesFragment.CategoriesAdapter.onLabelClicked((TvFilmesFragment.CategoriesAdapter) this.first, (String) this.second, view);
                return;
            case 2:
                TvSeriesFragment.CategoriesAdapter.onCategoryClick((TvSeriesFragment.CategoriesAdapter) this.first, (String) this.second, view);
                return;
            case 3:
                TvCanaisActivity.onCategorySelected((TvCanaisActivity) this.first, (String) this.second, view);
                return;
            case 4:
                TvCardsAdapter.handleCardClick((TvCard) this.first, (TvCardsAdapter) this.second, view);
                return;
            case 5:
                TvChannelDetailsActivity.onPlayClick((Channel) this.first, (TvChannelDetailsActivity) this.second, view);
                return;
            case 6:
                TvChannelsAdapter.onChannelClick((TvChannelsAdapter) this.first, (Channel) this.second, view);
                return;
            case 7:
                TvGridAdapter.dispatchClick((TvGridAdapter) this.first, (ContentItem) this.second, view);
                return;
            case 8:
                TvSearchGridAdapter.dispatchItemClick((TvSearchGridAdapter) this.first, (ContentItem) this.second, view);
                return;
            // Reached for caseId 9 and for any value outside 0 to 8.
            default:
                ZappingChannelsAdapter.onItemClick((ZappingChannelsAdapter) this.first, (ZappingChannelsAdapter.VH) this.second, view);
                return;
        }
    }
}
