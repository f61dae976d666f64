/*
 * Flow that can be combined with a context, an int and a buffer-overflow policy, returning a new
 * Flow.
 */
package app.flow;

import kotlinx.coroutines.channels.BufferOverflow;

import kotlinx.coroutines.flow.Flow;

import kotlin.coroutines.CoroutineContext;

public interface FusableFlow extends Flow {
    Flow fuseWith(CoroutineContext context, int i, BufferOverflow bufferOverflow);
}
