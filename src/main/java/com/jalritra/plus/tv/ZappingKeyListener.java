/*
 * Key listener that routes events to TvChannelZappingActivity key handlers.
 */
package com.jalritra.plus.tv;

import android.view.KeyEvent;
import android.view.View;

public final class ZappingKeyListener implements View.OnKeyListener {
    public final int selector;

    public final TvChannelZappingActivity activity;

    public ZappingKeyListener(TvChannelZappingActivity activity, int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Selector 0 handles keys on the channel list and any other value handles zapping keys.
        // The handler's boolean is returned unchanged, and true marks the event as consumed.
        switch (selector) {
            case 0:
                return TvChannelZappingActivity.onChannelListKey(activity, v, keyCode, event);
            default:
                return TvChannelZappingActivity.onZappingKey(activity, v, keyCode, event);
        }
    }
}
