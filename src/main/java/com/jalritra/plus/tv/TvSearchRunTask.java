/*
 * A Runnable bound to a search fragment that calls one of three fragment methods when run.
 */
package com.jalritra.plus.tv;

public final class TvSearchRunTask implements Runnable {
    public final int kind;
    public final TvSearchFragment fragment;

    public TvSearchRunTask(TvSearchFragment tvSearchFragment, int kind) {
        this.kind = kind;
        this.fragment = tvSearchFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Kind 0 calls focusSearchField, 1 restoreSearchFocus, and 2 or any other value
        // focusFirstResultView.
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
