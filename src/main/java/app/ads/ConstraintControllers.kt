/*
 * Builds the constraint controllers from a tracker set and turns a spec into one combined status
 * flow. observeConstraints keeps the controllers whose b check accepts the spec and asks each for
 * a flow keyed by spec.j. It then combines those flows through a kind 0 ConstraintFlow.
 */
package app.ads

import android.net.ConnectivityManager
import android.os.Build

class ConstraintControllers(trackers: d6.j) {

    val controllers: ArrayList<c6.d_2> = arrayOf<c6.d_2?>(
        c6.c_2(trackers.b, 0),
        c6.c_2(trackers.c),
        c6.c_2(trackers.e, 4),
        c6.c_2(trackers.d, 2),
        c6.c_2(trackers.d, 3),
        c6.f_2(trackers.d),
        c6.e_2(trackers.d),
        // The connectivity controller is only added from API 28 on.
        if (Build.VERSION.SDK_INT >= 28) {
            val context = trackers.a
            ConnectivityConstraintTracker(
                context.getSystemService("connectivity") as ConnectivityManager
            )
        } else {
            // Below API 28 this null is dropped by filterNotNullTo, which leaves seven
            // controllers.
            null
        }
    ).filterNotNullTo(ArrayList())

    fun observeConstraints(spec: f6.n_2): ed.h_2 {
        val matchedControllers = arrayListOf<c6.d_2>().apply {
            for (controller in controllers) {
                if (controller.b(spec)) add(controller)
            }
        }
        val flows = matchedControllers.map { it.c(spec.j) }.toTypedArray()
        return ed.g0_2.g(ConstraintFlow(flows, 0))
    }
}
