package app.continuation;

import coroutine.Continuation2;

import coroutineimpl.FocusRunnable;

import runtime.AppLog;

public final class SimpleSuspendLambda extends FocusRunnable {
    /**
     * Resuming with a failure result makes throwOnFailure throw first. Any other value is returned
     * unchanged as the lambda's result.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        AppLog.throwOnFailure(obj);
        return obj;
    }

    /**
     * Only the parent continuation is passed on; this class keeps no state of its own.
     */
    public SimpleSuspendLambda(Continuation2 continuation2) {
        super(continuation2);
    }
}
