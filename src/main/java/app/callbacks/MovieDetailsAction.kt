/*
 * A no-argument callback that hops to the details activity's UI thread and runs ActivityRunnable
 * with kind 0, or with kind 1 for any other kind. It passes the loading dialog and the content
 * reference along.
 */
package app.callbacks

import app.ads2.LoadingDialog
import com.jalritra.plus.DetalhesFilmeActivity
import kotlin.jvm.internal.Ref

/**
 * Ref.ObjectRef is a mutable holder, so the runnable reads whatever item it holds when it runs,
 * not when this object is built.
 */
class MovieDetailsAction(private val kind: Int, private val activity: DetalhesFilmeActivity, private val state: LoadingDialog, private val ref: Ref.ObjectRef<com.jalritra.plus.model.ContentItem>) : Function0<Unit> {
    override fun invoke() {
        when (kind) {
            0 -> {
                activity.runOnUiThread(ActivityRunnable(0, activity, state, ref))
            }
            else -> {
                activity.runOnUiThread(ActivityRunnable(1, activity, state, ref))
            }
        }
    }
}
