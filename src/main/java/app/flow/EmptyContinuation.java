/*
 * Shared singleton with the empty coroutine context, for places that need a continuation but have
 * no use for its outcome, including failures.
 */
package app.flow;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

// Continuation that ignores whatever it is resumed with.
public final class EmptyContinuation implements Continuation {
    public static final EmptyContinuation EMPTY = new EmptyContinuation();

    @Override
    public final CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }

    @Override
    public final void resumeWith(Object result) {
    }
}
