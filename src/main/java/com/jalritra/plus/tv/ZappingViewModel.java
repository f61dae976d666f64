/*
 * ViewModel that holds the zapping screen's channel list and current index as LiveData, so both
 * survive configuration changes.
 */
package com.jalritra.plus.tv;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public final class ZappingViewModel extends ViewModel {
    private final MutableLiveData channels = new MutableLiveData();
    /**
     * currentIndex starts at 0, while channels starts with no value, so observers of channels
     * receive nothing until a list is set.
     */
    private final MutableLiveData currentIndex = new MutableLiveData(Integer.valueOf(0));

    public final MutableLiveData getChannels() {
        return this.channels;
    }

    public final MutableLiveData getCurrentIndex() {
        return this.currentIndex;
    }
}
