package app.ads2

import android.content.Context
import android.os.Handler
import android.util.Log
import com.google.android.gms.tasks.OnFailureListener
import kotlin.jvm.internal.Ref

/**
 * Failure of the remote-flag refresh while a cached flag exists: unless the timeout already
 * decided, the timeout is cancelled and the gate runs on the cached value.
 */
class CodeToggleTask(
    @JvmField val resolved: Ref.BooleanRef,
    @JvmField val handler: Handler,
    @JvmField val timeout: Runnable,
    @JvmField val gate: RewardGate
) : OnFailureListener {
    override fun onFailure(e: Exception) {
        if (resolved.element) return
        resolved.element = true
        handler.removeCallbacks(timeout)
        val cached = gate.tokenManager.context.getSharedPreferences("MegaPlay_prefs", Context.MODE_PRIVATE)
            .getBoolean("require_first_rewarded_tokens_cache", false)
        Log.w("TokenManager", "Remote flag refresh FAILED -> using cached flag=$cached")
        TokenManager.runOnMainThread { gate.invoke(cached) }
    }
}
