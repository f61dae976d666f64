/*
 * Wraps a target and an integer kind as a no-argument function, so one class can stand in for many
 * different callbacks. Each invoke switches on kind, casts target to the type that branch expects,
 * and then either calls into it or returns a value derived from it. Both fields are fixed at
 * construction, so an instance repeats the same action on every call.
 */
package app.callbacks

import androidx.activity.ComponentActivity
import app.feed.ReportAdapter
import android.widget.Toast
import com.jalritra.plus.DetalhesFilmeActivity
import com.jalritra.plus.FilmesActivity
import com.jalritra.plus.ManageOrdersActivity
import com.jalritra.plus.MyOrdersActivity
import com.jalritra.plus.ReportsActivity
import com.jalritra.plus.SeriesActivity
import com.jalritra.plus.repository.VodRepository

/**
 * Runs one of several fixed actions chosen by kind. Each kind expects its own target type, and a
 * target of another type throws ClassCastException. Side-effect kinds return Unit, kind 0 returns
 * null, and any kind not listed returns the target itself.
 */
class DispatchingInvoker(@JvmField val target: Any?, @JvmField val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? {
        // Nothing is checked before the switch, so a wrong pairing of kind and target throws only
        // on the first invoke, not at construction.
        when (this.kind) {
            0 -> {
                (this.target as ComponentActivity).reportFullyDrawn()
                return null
            }
            1 -> {
                (this.target as ChannelZapAction).invoke()
                return Unit
            }
            2 -> {
                (this.target as MultiActionFunction).invoke()
                return Unit
            }
            3 -> {
                Toast.makeText(this.target as DetalhesFilmeActivity, "An\u00fancio indispon\u00edvel. Tente novamente.", Toast.LENGTH_SHORT).show()
                return Unit
            }
            4 -> {
                (this.target as MovieLaunchAction).invoke()
                return Unit
            }
            5 -> {
                (this.target as MovieLaunchAction).invoke()
                return Unit
            }
            6 -> {
                (this.target as SeriesActionInvoker).invoke()
                return Unit
            }
            7 -> {
                (this.target as ActionCallback).invoke()
                return Unit
            }
            8 -> {
                (this.target as SeriesActionInvoker).invoke()
                return Unit
            }
            9 -> {
                (this.target as FilmesActivity).loadContent(false)
                return Unit
            }
            10 -> {
                val activity = this.target as ManageOrdersActivity
                // The same activity serves as the argument to refreshContents and as the owner of
                // the callback built with kind 1.
                VodRepository.refreshContents(activity, ManageOrdersCallback(activity, 1))
                return Unit
            }
            11 -> {
                Toast.makeText(this.target as MyOrdersActivity, "Obrigado por apoiar!", Toast.LENGTH_SHORT).show()
                return Unit
            }
            12 -> {
                (this.target as ChannelZapAction).invoke()
                return Unit
            }
            13 -> {
                // A new adapter wrapping a kind-3 ReportsCallback is built on every invoke, so
                // repeated calls never return the same instance.
                return ReportAdapter(ReportsCallback(this.target as ReportsActivity, 3))
            }
            14 -> {
                (this.target as SeriesActivity).loadContent(false)
                return Unit
            }
            // Kinds 15, 16, 18 and 20 to 23 are library internals, kept in DispatchingInvokerLibrary.
            17 -> {
                // Each call returns a fresh iterator that starts at the list's first element.
                return (this.target as ArrayList<*>).iterator()
            }
            19 -> {
                // Unlike the else branch, this cast fails when the target is null or is not a
                // List.
                return this.target as List<*>
            }
            else -> {
                // For example, kind 42 with target "x" returns "x", and a null target returns
                // null.
                return this.target
            }
        }
    }
}
