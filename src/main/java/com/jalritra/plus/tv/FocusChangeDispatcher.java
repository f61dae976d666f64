/*
 * Stateless focus-change listener that lets several adapters and the player share one listener
 * type. The selector picks which static focus handler restyles the view.
 */
package com.jalritra.plus.tv;

import android.view.View;

public final class FocusChangeDispatcher implements View.OnFocusChangeListener {
    public final int selector;

    public FocusChangeDispatcher(int selector) {
        this.selector = selector;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Each branch receives the view and the new focus state unchanged. Selectors 0 to 3 target
        // adapter items, 4 targets the player's next button, and 5 or any other value uses the
        // player's generic highlight.
        switch (selector) {
            case 0:
                EpisodesTvAdapter.applyFocusStyle(v, hasFocus);
                break;
            case 1:
                TvCardsAdapter.onCardFocusChanged(v, hasFocus);
                break;
            case 2:
                TvChannelsAdapter.onChannelFocusChanged(v, hasFocus);
                break;
            case 3:
                TvGridAdapter.animateFocus(v, hasFocus);
                break;
            case 4:
                TvPlayerActivity.applyNextButtonFocus(v, hasFocus);
                break;
            default:
                TvPlayerActivity.applyFocusHighlight(v, hasFocus);
                break;
        }
    }
}
