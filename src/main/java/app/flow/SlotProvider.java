/*
 * Abstract checks against a SharedSlotPool: whether the pool is accepted, and which continuations
 * it yields.
 */
package app.flow;

import kotlin.coroutines.Continuation;

public abstract class SlotProvider {
   public abstract boolean accepts(SharedSlotPool pool);

   public abstract Continuation[] resolveChildren(SharedSlotPool pool);
}
