package tasks

/**
 * Turns a favourite transaction's success into `true` for the series details result callback
 * (kind 10: added, kind 11: removed).
 */
class TaskResultAdapter(
    @JvmField val callback: (Boolean) -> Unit,
    @JvmField val kind: Int,
) : (Any?) -> Unit {

    override fun invoke(result: Any?) {
        when (kind) {
            else -> callback(true)
        }
    }
}
