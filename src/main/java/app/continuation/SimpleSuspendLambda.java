/*
 * Continuation step that never suspends: invokeSuspend rethrows a failed result and otherwise
 * hands the resumed value straight back unchanged.
 */
package app.continuation;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl;

import kotlin.ResultKt;

public final class SimpleSuspendLambda extends RestrictedContinuationImpl {
    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        return obj;
    }

    public SimpleSuspendLambda(Continuation continuation2) {
        super(continuation2);
    }
}
