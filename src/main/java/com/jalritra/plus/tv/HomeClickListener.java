/*
 * Click listener for TvHomeActivity controls that maps each selector to a static method on the
 * activity. That method either swaps the shown fragment or opens the profile or mode dialog.
 */
package com.jalritra.plus.tv;

import android.view.View;

public final class HomeClickListener implements View.OnClickListener {
    public final int selector;

    public final TvHomeActivity activity;

    public HomeClickListener(TvHomeActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Selectors 0 to 4 show the Filmes, Series, Favoritos, Canais and Search fragments, 5
        // opens the profile and 6 opens the mode dialog. Selector 7 and any other value fall back
        // to the rows fragment, so an out-of-range selector shows the rows screen instead of
        // failing.
        switch (selector) {
            case 0:
                TvHomeActivity.showFilmesFragment(activity, v);
                break;
            case 1:
                TvHomeActivity.showSeriesFragment(activity, v);
                break;
            case 2:
                TvHomeActivity.showFavoritosFragment(activity, v);
                break;
            case 3:
                TvHomeActivity.showCanaisFragment(activity, v);
                break;
            case 4:
                TvHomeActivity.showSearchFragment(activity, v);
                break;
            case 5:
                TvHomeActivity.openProfile(activity, v);
                break;
            case 6:
                TvHomeActivity.showModeDialog(activity, v);
                break;
            default:
                TvHomeActivity.showRowsFragment(activity, v);
                break;
        }
    }
}
