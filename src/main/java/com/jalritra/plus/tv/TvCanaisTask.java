/*
 * A Runnable bound to a TvCanaisFragment whose kind picks which one of five static fragment
 * methods is called when it runs, so any of those calls can be handed around as a plain task.
 */
package com.jalritra.plus.tv;

public final class TvCanaisTask implements Runnable {
    public final int kind;
    public final TvCanaisFragment fragment;

    public TvCanaisTask(TvCanaisFragment tvCanaisFragment, int kind) {
        this.kind = kind;
        this.fragment = tvCanaisFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Kinds 0 to 3 map to fixed methods; 4 and any other value reach refreshBufferingUi.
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
