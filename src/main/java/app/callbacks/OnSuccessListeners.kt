package app.callbacks

import com.google.android.gms.tasks.OnSuccessListener

/**
 * Task success listener that hands the result to a function (kinds 7 and 8: favourite
 * transactions of the film details screen).
 */
class OnSuccessListeners(
    @JvmField val callback: (Any?) -> Unit,
    @JvmField val kind: Int,
) : OnSuccessListener<Any?> {

    override fun onSuccess(result: Any?) {
        when (kind) {
            else -> callback(result)
        }
    }
}
