/*
 * Adapts an action into a FlowCollector: each emitted value goes to the action together with the
 * caller's continuation, and emission suspends only when the action does.
 */
package app.flow;

import dd.r_2;
import dd.u_2;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlinx.coroutines.flow.FlowCollector;

public final class ActionCollector implements FlowCollector {
    public final u_2 action;

    public ActionCollector(r_2 block) {
        this.action = block;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        Object result = this.action.a(continuation, value);
        // A suspension marker must be passed back unchanged so the caller suspends; any other
        // result of the action is dropped and Unit is returned.
        return result == CoroutineSingletons.COROUTINE_SUSPENDED ? result : Unit.INSTANCE;
    }
}
