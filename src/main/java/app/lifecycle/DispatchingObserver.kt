/*
 * Reacts to a host's lifecycle events in one of three ways chosen by kind, casting owner to the
 * matching type, so a mismatched owner throws on the first event. Kind 0 marks a Sheet live
 * between ON_START and ON_STOP. Kind 1 copies each event's target state to an ItemBinder. Any
 * other kind drops a pending ViewItem once its fragment is destroyed.
 */
package app.lifecycle

import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import dialognav.TagRemovalHost
import navigation.ItemBinder
import navigation.ViewItem

/** Observador de ciclo de vida; [kind] escolhe o alvo: 0 = Sheet, 1 = ItemBinder, outro = TagRemovalHost. */
class DispatchingObserver(
    val owner: Any,
    val kind: Int
) : LifecycleEventObserver {

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (kind) {
            0 -> {
                val v = owner as Sheet
                when (event) {
                    Lifecycle.Event.ON_START -> v.live = true
                    Lifecycle.Event.ON_STOP  -> v.live = false
                    else                     -> {}
                }
            }
            1 -> {
                val v = owner as ItemBinder
                v.hostState = event.targetState
                // The binder's own hostState is always updated, but its entries are refreshed only
                // once root is set.
                if (v.root != null) {
                    for (entry in v.entries) {
                        entry.hostState = event.targetState
                        entry.refreshState()
                    }
                }
            }
            else -> {
                val v = owner as TagRemovalHost
                if (event == Lifecycle.Event.ON_DESTROY) {
                    // Só o item ligado ao fragment que foi destruído.
                    val fr = source as Fragment
                    val item = (v.tagState().pending.flow.current() as Iterable<*>)
                        .lastOrNull { (it as ViewItem).tag == fr.tag } as ViewItem?
                    if (item != null && item !in (v.tagState().stack.flow.current() as List<*>)) {
                        v.tagState().remove(item)
                    }
                }
            }
        }
    }
}
