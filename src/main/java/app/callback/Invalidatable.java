package app.callback;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.jvm.functions.Function1;

public interface Invalidatable {

    /**
     * Single method; SuspendingTracker inherits it alongside performSync and runInTransaction.
     */
    Object runWithLock(String debugLabel, Function1 block, ContinuationImpl scope);
}
