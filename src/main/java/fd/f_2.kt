package fd

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.yield

// Sends each value of one flow to the channel, tagged with the flow's index
class f_2(
    val a: Channel<IndexedValue<Any?>>,
    val b: Int,
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        a.send(IndexedValue(b, value))
        // Yields after each send so one fast flow cannot starve the others.
        yield()
    }
}
