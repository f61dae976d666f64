package com.jalritra.plus.tv;

import android.view.KeyEvent;
import android.view.View;

public final /* synthetic */ class TvCanaisKeyListener implements View.OnKeyListener {
    public final /* synthetic */ int kind;
    public final /* synthetic */ TvCanaisFragment fragment;

    public /* synthetic */ TvCanaisKeyListener(TvCanaisFragment tvCanaisFragment, int i) {
        this.kind = i;
        this.fragment = tvCanaisFragment;
    }

    @Override // android.view.View.OnKeyListener
    public final boolean onKey(View view, int i, KeyEvent keyEvent) {
        switch (this.kind) {
            case 0:
                return TvCanaisFragment.handleCategoriesKey(this.fragment, view, i, keyEvent);
            default:
                return TvCanaisFragment.handleFullscreenKey(this.fragment, view, i, keyEvent);
        }
    }
}
