package app.callbacks

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener

/**
 * Task failure listener that reports `false` to a Boolean result callback. Kinds 3 (removing a
 * favourite failed) and 4 (adding one failed) of the film details screen.
 */
class TaskLoaderCallback(
    @JvmField val callback: (Any?) -> Unit,
    @JvmField val kind: Int,
) : OnFailureListener {

    override fun onFailure(e: Exception) {
        when (kind) {
            else -> {
                Log.e("DetalhesFilmeLog", "Erro na transação de favoritos", e)
                callback(false)
            }
        }
    }
}
