/*
 * Combines several flows. One g_2 per flow sends indexed values into a shared channel, and the
 * latest value for each index is kept. Once every flow has emitted, j_2 gets a copy of the values
 * after each round. The loop ends when the channel closes after the last flow finishes.
 */
package fd

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

// Combines the latest values of all flows and passes them to the transform once every flow has emitted
class h_2(
    val g: Array<Flow<*>>,
    val i_2: () -> Array<Any?>,
    val j_2: suspend (FlowCollector<*>, Array<Any?>) -> Unit,
    val o: FlowCollector<*>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val n = g.size
        // With no flows, nothing is emitted.
        if (n == 0) return

        val values: Array<Any?> = arrayOfNulls<Any?>(n).also { it.fill(c) }
        val channel = Channel<IndexedValue<Any?>>(capacity = n)
        val finishedCount = AtomicInteger(n)

        for (i in 0 until n) {
            scope.launch(block = g_2(g, i, finishedCount, channel))
        }

        var uninitializedCount = n
        val flushedIndices = ByteArray(n)
        // Each round drains buffered items without suspending and stops when an index repeats. For
        // example, items for 0, 1, 0 leave the second value at index 0 and trigger one transform
        // call.
        for (currentEpoch in generateSequence(1) { it + 1 }.map { it.toByte() }) {
            val item = channel.receiveCatching().getOrNull() ?: break
            var prev = item
            while (true) {
                val index = prev.index
                val oldValue = values[index]
                values[index] = prev.value
                if (oldValue === c) uninitializedCount -= 1
                if (flushedIndices[index] == currentEpoch) break
                flushedIndices[index] = currentEpoch
                prev = channel.tryReceive().getOrNull() ?: break
            }
            if (uninitializedCount == 0) {
                val transformArgs = values.copyInto(i_2())
                j_2(o, transformArgs)
            }
        }
    }
}
