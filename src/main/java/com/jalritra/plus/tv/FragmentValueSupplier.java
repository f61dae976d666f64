/*
 * No-argument supplier that holds a fragment and one argument. When invoked, it returns the result
 * of TvCanaisFragment.playChannelWithoutToken with a Channel for caseId 0, or
 * TvRowsFragment.onContinueWatchingItemClick with an Item for any other caseId.
 */
package com.jalritra.plus.tv;

import androidx.fragment.app.Fragment;

import com.jalritra.plus.model.Channel;

import app.ads2.Item;
import kotlin.jvm.functions.Function0;

public final class FragmentValueSupplier implements Function0<Object> {
    public final Fragment fragment;
    public final Object argument;
    // Picks which of the grouped lambda bodies runs.
    public final int caseId;

    public FragmentValueSupplier(Fragment fragment, Object argument, int caseId) {
        this.caseId = caseId;
        this.fragment = fragment;
        this.argument = argument;
    }

    @Override
    public final Object invoke() {
        // The fields are read into locals before the switch, and the casts below apply to those
        // locals, so the fragment and argument types must fit the case.
        int caseId = this.caseId;
        Fragment fragment = this.fragment;
        Object argument = this.argument;
        switch (caseId) {
            case 0:
                return TvCanaisFragment.playChannelWithoutToken((TvCanaisFragment)fragment, (Channel)argument);
            default:
                return TvRowsFragment.onContinueWatchingItemClick((TvRowsFragment)fragment, (Item)argument);
        }
    }
}
