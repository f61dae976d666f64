package app.callback;

import ic.ContinuationImpl;

import qc.l_2;

public interface Invalidatable {

    /**
     * Single method; SuspendingTracker inherits it alongside performSync and runInTransaction.
     */
    Object runWithLock(String debugLabel, l_2 block, ContinuationImpl scope);
}
