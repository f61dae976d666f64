/*
 * Continuation step, built with an explicit CoroutineContext, that never suspends: invokeSuspend
 * rethrows a failed result and otherwise returns the resumed value unchanged.
 */
package app.continuation;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.ResultKt;

public final class SuspendLambdaWithContext extends ContinuationImpl {
    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        return obj;
    }

    public SuspendLambdaWithContext(Continuation continuation2, CoroutineContext context2) {
        super(continuation2, context2);
    }
}
