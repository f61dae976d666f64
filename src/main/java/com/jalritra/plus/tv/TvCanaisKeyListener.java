/*
 * A View key listener bound to a TvCanaisFragment that forwards the view, key code and event
 * unchanged to one of two fragment key handlers.
 */
package com.jalritra.plus.tv;

import android.view.KeyEvent;
import android.view.View;

public final class TvCanaisKeyListener implements View.OnKeyListener {
    public final int kind;
    public final TvCanaisFragment fragment;

    public TvCanaisKeyListener(TvCanaisFragment tvCanaisFragment, int kind) {
        this.kind = kind;
        this.fragment = tvCanaisFragment;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        // The handler's boolean is returned as is, so it decides whether Android treats the key as
        // consumed. Kind 0 uses the categories handler and any other kind the fullscreen one.
        switch (this.kind) {
            case 0:
                return TvCanaisFragment.handleCategoriesKey(this.fragment, view, i, keyEvent);
            default:
                return TvCanaisFragment.handleFullscreenKey(this.fragment, view, i, keyEvent);
        }
    }
}
