package app.callbacks

import com.jalritra.plus.InicioActivity
import kotlin.jvm.internal.Ref

/**
 * Hands a catalogue list loaded by VodRepository to the home screen on the UI thread. Kind 1 is
 * the first load, 0 a refresh of an expired cache and 2 a manual refresh; a null list (load
 * failed) changes nothing, except that a manual refresh still gets its completion.
 */
class InicioListRunnable(
    @JvmField val items: List<*>?,
    @JvmField val activity: InicioActivity,
    @JvmField val sortState: Ref.BooleanRef,
    @JvmField val filterState: Ref.ObjectRef<*>,
    @JvmField val kind: Int,
) : Runnable {

    override fun run() {
        when (kind) {
            2 -> InicioActivity.completeInitialization(activity, sortState, filterState, items ?: emptyList<Any?>())
            else -> if (items != null) {
                InicioActivity.completeInitialization(activity, sortState, filterState, items)
            }
        }
    }
}
