package com.jalritra.plus.tv;

public final /* synthetic */ class TvCanaisTask implements Runnable {
    public final /* synthetic */ int kind;
    public final /* synthetic */ TvCanaisFragment fragment;

    public /* synthetic */ TvCanaisTask(TvCanaisFragment tvCanaisFragment, int i) {
        this.kind = i;
        this.fragment = tvCanaisFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                TvCanaisFragment.rebuildAllOnUi(this.fragment);
                break;
            case 1:
                TvCanaisFragment.hideChannelInfoBar(this.fragment);
                break;
            case 2:
                TvCanaisFragment.scrollToCurrentChannel(this.fragment);
                break;
            case 3:
                TvCanaisFragment.focusFirstChannel(this.fragment);
                break;
            default:
                TvCanaisFragment.refreshBufferingUi(this.fragment);
                break;
        }
    }
}
