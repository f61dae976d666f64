/*
 * A Runnable that holds a list and a search fragment and, when run, passes both to one of two
 * methods that fill the category spinner.
 */
package com.jalritra.plus.tv;

import java.util.List;

public final class TvSearchListTask implements Runnable {
    public final int kind;
    public final List list;
    public final TvSearchFragment fragment;

    public TvSearchListTask(List list, TvSearchFragment tvSearchFragment, int kind) {
        this.kind = kind;
        this.list = list;
        this.fragment = tvSearchFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Kind 0 uses populateCategorySpinnerFromItems and any other kind
        // populateCategorySpinnerFromGenres. The list is passed by reference, so changes made to
        // it before the task runs are seen by the method.
        switch (this.kind) {
            case 0:
                TvSearchFragment.populateCategorySpinnerFromItems(this.fragment, this.list);
                break;
            default:
                TvSearchFragment.populateCategorySpinnerFromGenres(this.fragment, this.list);
                break;
        }
    }
}
