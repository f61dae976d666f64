package com.jalritra.plus.tv;

public final /* synthetic */ class TvRowsTask implements Runnable {
    public final /* synthetic */ int kind;
    public final /* synthetic */ TvRowsFragment fragment;

    public /* synthetic */ TvRowsTask(TvRowsFragment tvRowsFragment, int i) {
        this.kind = i;
        this.fragment = tvRowsFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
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
