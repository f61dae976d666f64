/*
 * Subclass of r_2 built from a completion continuation and a context, whose p hook hands each
 * throwable to the inherited l and returns its answer.
 */
package app.flow;

import gd.r_2;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

public final class CatchingCollector extends r_2 {
    public CatchingCollector(Continuation completion, CoroutineContext context) {
        super(completion, context);
    }

    @Override
    public final boolean p(Throwable e) {
        return l(e);
    }
}
