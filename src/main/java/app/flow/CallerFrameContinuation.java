/*
 * Wraps a continuation so that resumption goes to the delegate while a separately supplied context
 * is reported. The caller frame is the delegate only when it is a d_2; otherwise the chain of
 * frames ends here with null.
 */
package app.flow;

import ic.d_2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

// Forwards results to the delegate while reporting its own context.
public final class CallerFrameContinuation implements Continuation, d_2 {
    public final Continuation delegate;
    public final CoroutineContext context;

    public CallerFrameContinuation(Continuation delegate, CoroutineContext coroutineContext) {
        this.delegate = delegate;
        this.context = coroutineContext;
    }

    @Override
    public final d_2 getCallerFrame() {
        Continuation delegate = this.delegate;
        return delegate instanceof d_2 ? (d_2) delegate : null;
    }

    @Override
    public final CoroutineContext getContext() {
        return this.context;
    }

    @Override
    public final void resumeWith(Object result) {
        this.delegate.resumeWith(result);
    }
}
