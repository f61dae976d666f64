/*
 * Runnable that asks ZappingChannelsAdapter to focus the item at position in the given
 * RecyclerView.
 */
package com.jalritra.plus.tv;

import androidx.recyclerview.widget.RecyclerView;

public final class RecyclerScrollTask implements Runnable {
    public final int selector;

    public final RecyclerView view;
    public final int position;

    public RecyclerScrollTask(RecyclerView view, int position, int selector) {
        this.selector = selector;
        this.view = view;
        this.position = position;
    }

    @Override
    public void run() {
        // Selector 0 calls requestFocusAt and any other value calls requestFocusLater, both with
        // the same view and position. The position is not range-checked here.
        switch (selector) {
            case 0:
                ZappingChannelsAdapter.requestFocusAt(view, position);
                break;
            default:
                ZappingChannelsAdapter.requestFocusLater(view, position);
                break;
        }
    }
}
