package app.flow;

import dd.a_2;

import ed.h_2;

import kotlin.coroutines.CoroutineContext;

public interface FusableFlow extends h_2 {
    /**
     * Returns the h_2 to use with the given context, int and bufferOverflow.
     */
    h_2 fuseWith(CoroutineContext context, int i, a_2 bufferOverflow);
}
