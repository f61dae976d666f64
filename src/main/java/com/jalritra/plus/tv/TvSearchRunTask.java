package com.jalritra.plus.tv;

public final /* synthetic */ class TvSearchRunTask implements Runnable {
    public final /* synthetic */ int kind;
    public final /* synthetic */ TvSearchFragment fragment;

    public /* synthetic */ TvSearchRunTask(TvSearchFragment tvSearchFragment, int i) {
        this.kind = i;
        this.fragment = tvSearchFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                TvSearchFragment.focusSearchField(this.fragment);
                break;
            case 1:
                TvSearchFragment.restoreSearchFocus(this.fragment);
                break;
            default:
                TvSearchFragment.focusFirstResultView(this.fragment);
                break;
        }
    }
}
