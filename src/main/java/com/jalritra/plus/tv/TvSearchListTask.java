package com.jalritra.plus.tv;

import java.util.List;

public final /* synthetic */ class TvSearchListTask implements Runnable {
    public final /* synthetic */ int kind;
    public final /* synthetic */ List list;
    public final /* synthetic */ TvSearchFragment fragment;

    public /* synthetic */ TvSearchListTask(List list, TvSearchFragment tvSearchFragment, int i) {
        this.kind = i;
        this.list = list;
        this.fragment = tvSearchFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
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
