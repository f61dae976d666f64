package app.callbacks

import app.ads2.LoadingDialog
import com.jalritra.plus.DetalhesFilmeActivity
import com.jalritra.plus.model.ContentItem
import kotlin.jvm.internal.Ref

/**
 * Runnable que fecha o loading e mostra o item em DetalhesFilmeActivity.
 */
class ActivityRunnable(
    val kind: Int,
    val activity: DetalhesFilmeActivity,
    val loader: LoadingDialog,
    val itemRef: Ref.ObjectRef<ContentItem>,
) : Runnable {

    /**
     * Both branches are identical. itemRef.element is read when run() executes, so it sees the
     * latest value assigned to the ref.
     */
    override fun run() {
        when (kind) {
            0 -> {
                loader.dismiss2()
                activity.openContent(itemRef.element, "")
            }

            else -> {
                loader.dismiss2()
                activity.openContent(itemRef.element, "")
            }
        }
    }
}
