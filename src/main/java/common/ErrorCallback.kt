package common

import android.util.Log

/** Error callback of a remote read (kind 9: Xtream series info); the failure is logged and the screen keeps what it has. */
class ErrorCallback(@JvmField val kind: Int) : (Throwable) -> Unit {
    override fun invoke(e: Throwable) {
        Log.e("DetalhesSeriesLog", "Xtream series info failed (caller $kind)", e)
    }
}
