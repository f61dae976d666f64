package app.ads2

/**
 * Runs the rewarded-token gate with the remote flag taken as off, after the remote flag could not
 * be read: kind 0 when the read timed out, kind 1 when it failed with no cached value.
 */
class TokenRetryTask(
    @JvmField val gate: RewardGate,
    @JvmField val kind: Int
) : () -> Unit {
    override fun invoke() {
        gate.invoke(false)
    }
}
