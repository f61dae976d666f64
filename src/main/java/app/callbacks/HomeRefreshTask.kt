/*
 * A Runnable that passes home data to InicioActivity.applyHomeData. Modes 0 and 1 do only that;
 * any other mode also stops the swipe-refresh spinner afterwards.
 */
package app.callbacks

import com.jalritra.plus.InicioActivity
import kotlin.jvm.internal.Ref

class HomeRefreshTask(
    private val token: List<*>,
    private val activity: InicioActivity,
    private val prevUrl: Ref.BooleanRef,
    private val listRef: Ref.ObjectRef<MutableList<Any>>,
    private val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0, 1 -> InicioActivity.applyHomeData(activity, prevUrl, listRef, token)
            else -> {
                InicioActivity.applyHomeData(activity, prevUrl, listRef, token)
                activity.binding.swipeRefresh.isRefreshing = false
            }
        }
    }
}
