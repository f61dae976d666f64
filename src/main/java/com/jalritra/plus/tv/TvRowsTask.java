/*
 * A Runnable bound to a TvRowsFragment that calls one of two fragment methods when run.
 */
package com.jalritra.plus.tv;

public final class TvRowsTask implements Runnable {
    public final int kind;
    public final TvRowsFragment fragment;

    public TvRowsTask(TvRowsFragment tvRowsFragment, int kind) {
        this.kind = kind;
        this.fragment = tvRowsFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Kind 0 calls focusRowsAfterUpdate; any other value calls focusFirstRow.
        switch (this.kind) {
            case 0:
                TvRowsFragment.focusRowsAfterUpdate(this.fragment);
                break;
            default:
                TvRowsFragment.focusFirstRow(this.fragment);
                break;
        }
    }
}
