/*
 * A Runnable that holds a search fragment and a Throwable so an error can be shown later by one of
 * two fragment methods.
 */
package com.jalritra.plus.tv;

public final class TvSearchErrorTask implements Runnable {
    public final int kind;
    public final TvSearchFragment fragment;
    public final Throwable error;

    public TvSearchErrorTask(TvSearchFragment tvSearchFragment, Throwable th, int kind) {
        this.kind = kind;
        this.fragment = tvSearchFragment;
        this.error = th;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Kind 0 shows the Xtream search error and any other kind the general search error. The
        // error is passed exactly as stored, null included.
        switch (this.kind) {
            case 0:
                TvSearchFragment.showXtreamSearchError(this.fragment, this.error);
                break;
            default:
                TvSearchFragment.showSearchError(this.fragment, this.error);
                break;
        }
    }
}
