package app.callbacks

import kotlin.Function1 as Callback2
import com.google.android.gms.tasks.OnFailureListener

/**
 * kind must match the operation this listener was attached to, because it selects which repository
 * handler receives the failure.
 */
class FailureHandler(
    val callback: Callback2<Any?, Any?>,
    val kind: Int
) : OnFailureListener {
    override fun onFailure(e: Exception) {
        // Any kind outside 0 to 15, negatives included, goes to onFetchFirstPageFailure.
        when (kind) {
            // Kinds 0 to 2 drop the exception and report a fallback: null for 0, false for 1 and
            // 2.
            0 -> callback.invoke(null)
            1 -> callback.invoke(false)
            2 -> callback.invoke(false)
            // Kinds 3 to 16 were the chat and users repositories' failure handlers; those
            // repositories now attach their own failure listeners, so nothing here reaches them.
            else -> callback.invoke(false)
        }
    }
}
