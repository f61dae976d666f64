package com.jalritra.plus.tv;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Kind 2 of TvDetailsTask (media3 WakeLockManager's internal update, built only by the library
 * piece app/chips/ChipSelectionManager), moved here unchanged: no served media3 exposes what it
 * names, so this class is left out of the build.
 */
public final /* synthetic */ class TvDetailsTaskLibrary implements Runnable {
    public final /* synthetic */ int kind;
    public final /* synthetic */ Object first;
    public final /* synthetic */ Object second;
    public final /* synthetic */ boolean firstFlag;
    public final /* synthetic */ boolean secondFlag;

    public /* synthetic */ TvDetailsTaskLibrary(a8.a_2 source, AtomicBoolean atomicBoolean, boolean z, boolean z2) {
        this.kind = 2;
        this.first = source;
        this.second = atomicBoolean;
        this.firstFlag = z;
        this.secondFlag = z2;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            default:
                a8.a_2 source = (a8.a_2) this.first;
                AtomicBoolean atomicBoolean = (AtomicBoolean) this.second;
                atomicBoolean.set(false);
                a0.h_2.n((a0.h_2) source.d, this.firstFlag, this.secondFlag);
                break;
        }
    }
}
