package app.continuation;

import coroutine.Context2;
import coroutine.Continuation2;

import coroutineimpl.ContinuationImpl;

import runtime.AppLog;

public final class SuspendLambdaWithContext extends ContinuationImpl {
    /**
     * Same shape as SimpleSuspendLambda: a failure result throws, and any other resumed value
     * comes back as it is.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        AppLog.throwOnFailure(obj);
        return obj;
    }

    /**
     * The context is handed to the superclass along with the parent continuation.
     */
    public SuspendLambdaWithContext(Continuation2 continuation2, Context2 context2) {
        super(continuation2, context2);
    }
}
