package app.ads

import androidx.recyclerview.widget.e_2
import bd.r1_2
import bd.x1_2
import com.google.firebase.firestore.model.MutableDocument
import com.google.firebase.firestore.pipeline.Field
import com.google.firebase.firestore.pipeline.evaluation.EvaluationContext

/**
 * Library-internal branches of the merged lambda [CallbackDispatcher] (kotlinx.coroutines channel
 * and handler internals, Firestore pipeline evaluation), moved here unchanged: no project file
 * reaches these kinds, and the served libraries do not expose what they name, so this class is
 * left out of the build.
 */
class CallbackDispatcherLibrary(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?
) : (Any?) -> Any? {

    private fun removeScheduledCallback(p1: Any?): Any? {
        val context = first as cd.d_2
        val block = second as e_2
        // The throwable is ignored, so the callback is removed whether completion was normal or
        // failed.
        p1 as Throwable?
        context.c.removeCallbacks(block)
        return Unit
    }

    private fun evaluateField(p1: Any?): Any? {
        return Field.a(first as Field, second as EvaluationContext, p1 as MutableDocument)
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> {
                val job: r1_2 = first as x1_2
                val channel = second as dd.r_2
                val event = p1 as DispatchEvent
                job.cancel(null)
                (channel as dd.q).e(event)
                Unit
            }
            27 -> removeScheduledCallback(p1)
            28 -> evaluateField(p1)
            else -> throw IllegalArgumentException("no library branch for kind $kind")
        }
    }
}
