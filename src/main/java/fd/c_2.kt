/*
 * Holds shared constants (an empty continuation array and two e2.a_2 markers) and a helper that
 * starts a block in a given context without dispatching.
 */
@file:JvmName("c_2")

package fd

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

@JvmField
val a: Array<Continuation<Unit>?> = arrayOfNulls<Continuation<Unit>?>(0)

@JvmField
val b: e2.a_2 = e2.a_2("NULL", 1)

@JvmField
val c: e2.a_2 = e2.a_2("UNINITIALIZED", 1)

// Runs the block in the given context without dispatching, with the thread context updated for the call
suspend fun a(
    context: CoroutineContext,
    value: Any?,
    countOrElement: Any?,
    block: suspend (Any?) -> Any?,
): Any? = suspendCoroutineUninterceptedOrReturn { continuation ->
    val contextState = gd.a_2.l(context, countOrElement)
    // The finally restores the state saved by gd.a_2.l whether the block returns, suspends or
    // throws.
    try {
        block.startCoroutineUninterceptedOrReturn(value, r_2(continuation, context))
    } finally {
        gd.a_2.g(context, contextState)
    }
}
