package app.callbacks

import com.google.android.gms.tasks.OnSuccessListener

/**
 * Hands a task's result to target, a one-argument function, whatever the selector: every caller
 * (selectors 5, 14, 15, 29) pairs it with a callback that reads the result itself.
 */
class SuccessListenerAdapter(val target: Any, val selector: Int) : OnSuccessListener<Any?> {
    override fun onSuccess(result: Any?) {
        @Suppress("UNCHECKED_CAST")
        (target as (Any?) -> Any?).invoke(result)
    }
}
