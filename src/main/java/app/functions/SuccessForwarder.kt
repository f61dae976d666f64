package app.functions

/**
 * Turns a task's success into `true` for a Boolean result callback. Kinds 7 (favourite removed)
 * and 8 (favourite added) of the film details screen.
 */
class SuccessForwarder(
    @JvmField val callback: (Any?) -> Unit,
    @JvmField val kind: Int,
) : (Any?) -> Unit {

    override fun invoke(result: Any?) {
        when (kind) {
            else -> callback(true)
        }
    }
}
