/*
 * Pairs a coroutine context with a throwable: folds, element lookups, key removal and addition all
 * give exactly what the wrapped context gives, and only the exception field adds anything.
 */
package app.flow;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

// Delegates every operation to the wrapped context and carries an exception alongside it.
public final class ContextWithException implements CoroutineContext {
    public final CoroutineContext context;
    public final Throwable exception;

    public ContextWithException(CoroutineContext coroutineContext, Throwable exception) {
        this.context = coroutineContext;
        this.exception = exception;
    }

    @Override
    public final Object fold(Object initial, Function2 operation) {
        return this.context.fold(initial, operation);
    }

    @Override
    public final <E extends CoroutineContext.Element> E get(CoroutineContext.Key<E> key) {
        // Unchecked cast of the wrapped context's result to the requested element type.
        return (E) this.context.get(key);
    }

    @Override
    public final CoroutineContext minusKey(CoroutineContext.Key<?> key) {
        // The result comes from the wrapped context, so the exception is not carried into it.
        return this.context.minusKey(key);
    }

    @Override
    public final CoroutineContext plus(CoroutineContext coroutineContext) {
        // Same as minusKey: the combined context is built from the wrapped one and has no
        // exception attached.
        return this.context.plus(coroutineContext);
    }
}
