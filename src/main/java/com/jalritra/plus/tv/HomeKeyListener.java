/*
 * Key listener whose result tells the view system whether TvHomeActivity consumed the key event.
 */
package com.jalritra.plus.tv;

import android.view.KeyEvent;
import android.view.View;

public final class HomeKeyListener implements View.OnKeyListener {
    public final int selector;

    public final TvHomeActivity activity;

    public HomeKeyListener(TvHomeActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Selector 0 routes keys from the chips and any other value routes profile keys. The
        // handler's boolean is returned as is, so true stops further dispatch of the event.
        switch (selector) {
            case 0:
                return TvHomeActivity.handleChipKey(activity, v, keyCode, event);
            default:
                return TvHomeActivity.handleProfileKey(activity, v, keyCode, event);
        }
    }
}
