/*
 * A single flow class whose collect behaviour is chosen by kind, with source read as a different
 * type for each kind. Kind 0 treats source as an array of flows and combines them through
 * MarkerCollector and CombineLambda. Kinds 1 and 3 forward collection of source through an e1.s_2
 * wrapper tagged 0 or 1. Kind 2 runs a block with a wrapping collector as a resumable state
 * machine. Each branch returns Unit when it finishes, or the suspension marker so the caller can
 * resume it later.
 */
package app.ads

class ConstraintFlow(
    val source: Any?,
    val kind: Int
) : ed.h_2 {

    /**
     * This constructor fixes kind 2, so source must be a two-argument block that takes a collector
     * and the frame.
     */
    constructor(block: (Any?, Any?) -> Any?) : this(block, 2)

    override fun collect(
        collector: ed.i,
        continuation: gc.c_2
    ): Any? {
        when (kind) {
            0 -> {
                val flows = source as Array<ed.h_2>
                val array = MarkerCollector(flows)
                val function3 = CombineLambda(3, null)
                val block = fd.h_2(flows, array, function3, collector, null)
                val scope = fd.j(continuation, continuation.context)
                var result = t5.a_2.U(scope, scope, block)
                val suspended = hc.a_2.COROUTINE_SUSPENDED
                val unit = Unit
                // Together these two checks return the marker when the work is suspended and Unit
                // otherwise.
                if (result !== suspended) {
                    result = unit
                }
                return if (result === suspended) result else unit
            }
            1 -> {
                val result = (source as ed.o_2).collect(e1.s_2(collector, 0), continuation)
                return if (result !== hc.a_2.COROUTINE_SUSPENDED) Unit else result
            }
            2 -> {
                // Reuse the caller's frame when it is being resumed, otherwise start a new one.
                val frame = if (continuation is ed.a_2 && (continuation.d and Int.MIN_VALUE) != 0) {
                    // Subtracting Int.MIN_VALUE clears the top bit that chose reuse, so d goes
                    // back to holding only the state label.
                    continuation.d -= Int.MIN_VALUE
                    continuation
                } else {
                    ed.a_2(this, continuation)
                }
                val result = frame.b
                val suspended = hc.a_2.COROUTINE_SUSPENDED
                val unit = Unit
                val scope: ic.c_2
                when (frame.d) {
                    0 -> {
                        t5.a_2.W(result)
                        val safeCollector = fd.n_2(collector, frame.context)
                        val outcome = try {
                            // The collector is stored and the state moved to 1 before the call, so
                            // a resumed frame finds the collector in frame.a and does not run the
                            // block again.
                            frame.a = safeCollector
                            frame.d = 1
                            val returned = (source as (Any?, Any?) -> Any?).invoke(safeCollector, frame)
                            if (returned !== suspended) unit else returned
                        } catch (e: Throwable) {
                            // The wrapper is released on failure as well, so it is released on
                            // every exit path.
                            safeCollector.releaseIntercepted()
                            throw e
                        }
                        if (outcome === suspended) {
                            return suspended
                        }
                        scope = safeCollector
                    }
                    1 -> {
                        scope = frame.a
                        try {
                            t5.a_2.W(result)
                        } catch (e: Throwable) {
                            scope.releaseIntercepted()
                            throw e
                        }
                    }
                    else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                scope.releaseIntercepted()
                return unit
            }
            else -> {
                val result = (source as ed.o_2).collect(e1.s_2(collector, 1), continuation)
                return if (result !== hc.a_2.COROUTINE_SUSPENDED) Unit else result
            }
        }
    }
}
