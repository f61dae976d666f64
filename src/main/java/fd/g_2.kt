package fd

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow

// Collects one flow into the channel; the last flow to finish closes the channel
class g_2(
    val b: Array<Flow<*>>,
    val c: Int,
    val d: AtomicInteger,
    val e: Channel<IndexedValue<Any?>>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            b[c].collect(f_2(e, c))
        } finally {
            // The counter starts at the flow count. The channel closes only after every flow ends,
            // normally or by exception, which ends the receiving loop.
            if (d.decrementAndGet() == 0) {
                e.close()
            }
        }
    }
}
