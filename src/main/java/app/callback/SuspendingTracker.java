package app.callback;

import ic.j;

import qc.p_2;

/**
 * Extends Invalidatable, so implementations must also provide runWithLock.
 */
public interface SuspendingTracker extends Invalidatable {

    Object performSync(j scope);

    Object runInTransaction(ChannelAdapter db, p_2 block, j scope);

}
