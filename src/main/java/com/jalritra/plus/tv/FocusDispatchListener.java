/*
 * Focus listener that forwards the view and the new focus state, together with two captured
 * objects, to one of four static handlers chosen by caseId.
 */
package com.jalritra.plus.tv;

import android.view.View;
import android.widget.Button;

public final class FocusDispatchListener implements View.OnFocusChangeListener {
    // Picks which of the grouped lambda bodies runs.
    public final int caseId;
    /**
     * Its type depends on caseId: a String in cases 0 and 2, a Button in case 1, and a
     * ZappingChannelsAdapter.VH in the default case.
     */
    public final Object first;
    /**
     * The matching fragment in cases 0 and 2, a second Button in case 1, and the
     * ZappingChannelsAdapter otherwise.
     */
    public final Object second;

    public FocusDispatchListener(int caseId, Object first, Object second) {
        this.caseId = caseId;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        switch (this.caseId) {
            case 0:
                TvFilmesFragment.onSortFocusChanged((String) this.first, (TvFilmesFragment) this.second, view, hasFocus);
                return;
            case 1:
                TvHomeActivity.onButtonFocusChanged((Button) this.first, (Button) this.second, view, hasFocus);
                return;
            case 2:
                TvSeriesFragment.onSortFocusChanged((String) this.first, (TvSeriesFragment) this.second, view, hasFocus);
                return;
            default:
                ZappingChannelsAdapter.onFocusChanged((ZappingChannelsAdapter.VH) this.first, (ZappingChannelsAdapter) this.second, view, hasFocus);
                return;
        }
    }
}
