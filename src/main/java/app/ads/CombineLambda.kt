/*
 * Reduces an array of constraint statuses to one value and emits it to a collector, and it can
 * pause and resume around that emit. invoke builds a fresh instance bound to the collector and the
 * array, then runs invokeSuspend. In invokeSuspend, label 0 does the work and label 1 only
 * finishes a resumed emit.
 */
package app.ads

/** Combine transform: emits the first unsatisfied status, or the satisfied one when every status is satisfied. */
class CombineLambda(
    arity: Int,
    completion: gc.c_2?
) : ic.j(arity, completion), (Any?, Any?, Any?) -> Any? {

    var label = 0
    var collector: ed.i? = null
    var constraintArray: Array<Any?>? = null

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? {
        val lambda = CombineLambda(3, p3 as gc.c_2)
        lambda.collector = p1 as ed.i
        lambda.constraintArray = p2 as Array<Any?>
        return lambda.invokeSuspend(Unit)
    }

    override fun invokeSuspend(result: Any?): Any? {
        val suspended = hc.a_2.COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                t5.a_2.W(result)
                val collector = this.collector
                val states = constraintArray as Array<ConstraintStatus>
                // Example: [satisfied, X, Y] emits X, and an empty array emits
                // ConstraintsSatisfied.
                val unsatisfied = states
                    .firstOrNull { it != ConstraintsSatisfied }
                    ?: ConstraintsSatisfied
                // Set before the emit, so that a suspended emit resumes into branch 1 instead of
                // emitting again.
                label = 1
                if (collector!!.emit(unsatisfied, this) === suspended) {
                    return suspended
                }
            }
            1 -> t5.a_2.W(result)
            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
        return Unit
    }
}
