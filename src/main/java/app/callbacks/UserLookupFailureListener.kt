package app.callbacks

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener

/** A name lookup failed (kind 1): the caller gets the uid itself, which is not cached. */
class UserLookupFailureListener(val kind: Int, val userId: String, val callback: (Any?) -> Any?) : OnFailureListener {
    override fun onFailure(e: Exception) {
        Log.w("ReferralActivity", "user lookup failed uid=$userId", e)
        callback.invoke(userId)
    }
}
