package ui

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener

/** Failure of a debug-log write (kind 0): only logged. */
class OrderCallback(@JvmField val kind: Int) : OnFailureListener {
    override fun onFailure(e: Exception) {
        Log.w("DetalhesSeriesLog", "debug log write failed", e)
    }
}
