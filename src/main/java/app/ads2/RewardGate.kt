/*
 * Decides, once a remote flag is known, whether fetching tokens must first go through a rewarded
 * step or can go ahead at once.
 */
package app.ads2

import android.app.Activity
import android.content.Context
import android.util.Log
import app.ads.DispatchAction
import app.callbacks.MultiActionFunction

class RewardGate(
    val requireRewarded: Boolean,
    val tokenManager: TokenManager,
    val proceed: DispatchAction,
    val activity: Activity,
    val onGranted: () -> Unit
) : (Boolean) -> Unit {
    override fun invoke(remoteFlag: Boolean) {
        // A rewarded step is needed only when the caller asked for it, the remote flag is true and
        // first_reward_done in MegaPlay_prefs is still unset. For example, true, true and unset
        // gives true, while a saved first_reward_done gives false.
        val mustShowRewarded = requireRewarded && remoteFlag &&
            !tokenManager.context.getSharedPreferences("MegaPlay_prefs", Context.MODE_PRIVATE)
                .getBoolean("first_reward_done", false)
        Log.d(
            "TokenManager",
            "applyGate remoteFlag=$remoteFlag -> mustShowRewarded=$mustShowRewarded"
        )
        if (mustShowRewarded) {
            // The rewarded branch is handed to the main thread whichever thread delivered the
            // flag, along with proceed and onGranted.
            TokenManager.runOnMainThread(MultiActionFunction(activity, tokenManager, proceed, onGranted, 6))
        } else {
            Log.d("TokenManager", "Skipping rewarded -> proceed fetch tokens")
            proceed.invoke()
        }
    }
}
