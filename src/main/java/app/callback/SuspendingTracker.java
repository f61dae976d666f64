package app.callback;

import androidx.room.Transactor.SQLiteTransactionType;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

/**
 * Extends Invalidatable, so implementations must also provide runWithLock.
 */
public interface SuspendingTracker extends Invalidatable {

    Object performSync(SuspendLambda scope);

    Object runInTransaction(SQLiteTransactionType db, Function2 block, SuspendLambda scope);

}
