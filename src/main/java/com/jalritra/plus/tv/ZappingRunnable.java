/*
 * Runnable that scrolls to or focuses the channel at index in TvChannelZappingActivity, so the
 * step can be posted and run later.
 */
package com.jalritra.plus.tv;

public final class ZappingRunnable implements Runnable {
    public final int selector;
    
    public final TvChannelZappingActivity activity;
    public final int index;

    public ZappingRunnable(TvChannelZappingActivity activity, int index, int selector) {
        this.selector = selector;
        this.activity = activity;
        this.index = index;
    }

    @Override
    public void run() {
        // Selectors 0 to 2 run the three scroll variants, and 3 or any other value only focuses
        // the item. index is passed on without any check here.
        switch (selector) {
            case 0:
                TvChannelZappingActivity.scrollChannelIntoFocus(activity, index);
                break;
            case 1:
                TvChannelZappingActivity.scrollToChannelItem(activity, index);
                break;
            case 2:
                TvChannelZappingActivity.scrollToChannelAndFocus(activity, index);
                break;
            default:
                TvChannelZappingActivity.focusChannelItem(activity, index);
                break;
        }
    }
}
