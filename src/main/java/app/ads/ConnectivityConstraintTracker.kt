/*
 * Reports whether a work spec's constraints carry a network request, and tracks such constraints
 * through a callback flow built around NetworkRequestFlowBlock. Specs with a network request are
 * never polled through isCurrentlyConstrained.
 */
package app.ads

import android.net.ConnectivityManager
import constraints.ConstraintController
import flow.Flow
import flow.FlowBuilder
import work.Constraints
import workspec.WorkSpec

/** Constraint controller for work whose constraints carry a network request. */
class ConnectivityConstraintTracker(
    @JvmField val connectivityManager: ConnectivityManager,
) : ConstraintController {

    override fun requiresNetwork(workSpec: WorkSpec): Boolean {
        return workSpec.constraints.requiredNetworkRequest() != null
    }

    override fun isCurrentlyConstrained(workSpec: WorkSpec): Boolean {
        // Polling a spec that carries a network request is a caller error and throws. A spec
        // without one is never reported as constrained.
        if (requiresNetwork(workSpec)) {
            throw IllegalStateException(
                "isCurrentlyConstrained() must never be called on" +
                    "NetworkRequestConstraintController. isCurrentlyConstrained() is called only " +
                    "on older platforms where NetworkRequest isn't supported"
            )
        }
        return false
    }

    override fun trackConstraints(constraints: Constraints): Flow {
        return FlowBuilder.callbackFlow(NetworkRequestFlowBlock(constraints, this, null, 0))
    }
}
