/*
 * Forwards a loaded list to the home screen's UI thread inside InicioListRunnable, sharing the
 * same sort and filter refs. The selector only remaps the runnable's mode: 0 becomes 1, 1 becomes
 * 0, and any other value becomes 2.
 */
package app.callbacks

import com.jalritra.plus.InicioActivity
import kotlin.jvm.internal.Ref

class InicioListCallback(
    val activity: InicioActivity,
    val sortState: kotlin.jvm.internal.Ref.BooleanRef,
    val filterState: Ref.ObjectRef<*>,
    val selector: Int,
) : Function1<Any?, Unit> {

    override fun invoke(list: Any?) {
        when (selector) {
            0 -> {
                val items = list as List<*>?
                activity.runOnUiThread(InicioListRunnable(items, activity, sortState, filterState, 1))
            }
            1 -> {
                val items = list as List<*>?
                activity.runOnUiThread(InicioListRunnable(items, activity, sortState, filterState, 0))
            }
            else -> {
                val items = list as List<*>?
                activity.runOnUiThread(InicioListRunnable(items, activity, sortState, filterState, 2))
            }
        }
    }
}
