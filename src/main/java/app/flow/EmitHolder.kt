/*
 * Holds FlowCollector.emit as a plain function taking collector, value and continuation.
 */
package app.flow

import kotlin.coroutines.Continuation
import kotlinx.coroutines.flow.FlowCollector

object EmitHolder {
    @Suppress("UNCHECKED_CAST")
    val emitter = FlowCollector<Any?>::emit as (FlowCollector<Any?>, Any?, Continuation<Unit>) -> Any?
}
