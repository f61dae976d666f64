/*
 * A Runnable bound to a TvSearchActivity that calls one of two activity methods when run.
 */
package com.jalritra.plus.tv;

public final class TvSearchTask implements Runnable {
    public final int kind;
    public final TvSearchActivity activity;

    public TvSearchTask(TvSearchActivity tvSearchActivity, int kind) {
        this.kind = kind;
        this.activity = tvSearchActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Kind 0 calls refreshAdapter; any other value calls focusSearchField.
        switch (this.kind) {
            case 0:
                TvSearchActivity.refreshAdapter(this.activity);
                break;
            default:
                TvSearchActivity.focusSearchField(this.activity);
                break;
        }
    }
}
