package ads

import app.ads2.RewardGate

/** Hands the fetched requireFirstRewardedForTokens flag to the reward gate (run on the main thread by the caller). */
class RequireRewardedTask(
    @JvmField val gate: RewardGate,
    @JvmField val requireFirstReward: Boolean,
    @JvmField val kind: Int,
) : () -> Unit {
    override fun invoke() {
        gate(requireFirstReward)
    }
}
