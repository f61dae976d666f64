/*
 * Callable that starts home-screen content loading through VodRepository. It passes the same
 * activity, BooleanRef and ObjectRef into every InicioListCallback, so those callbacks share that
 * state. kind 0 requests the current contents and then a refresh only if they expired, using
 * callback kinds 0 and 1. Any other kind forces a refresh handled by callback kind 2.
 */
package app.callbacks

import com.jalritra.plus.InicioActivity
import com.jalritra.plus.repository.VodRepository

/** kind=0: loads the contents and refreshes them when expired; otherwise forces a refresh. */
class HomeContentLoader(
    private val activity: InicioActivity,
    private val adapter: kotlin.jvm.internal.Ref.BooleanRef,
    private val fragment: kotlin.jvm.internal.Ref.ObjectRef<*>,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                VodRepository.getContents(activity, InicioListCallback(activity, adapter, fragment, 0))
                VodRepository.refreshContentsIfExpired(activity, InicioListCallback(activity, adapter, fragment, 1))
            }
            else -> {
                VodRepository.refreshContents(activity, InicioListCallback(activity, adapter, fragment, 2))
            }
        }
    }
}
