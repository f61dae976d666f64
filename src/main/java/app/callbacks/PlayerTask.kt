/*
 * Runs one player step for the activity, chosen by action. Case 0 starts the first stream and
 * begins watch tracking, or closes the screen when there are no stream URLs. Cases 1 to 3 replay
 * the current stream index. Cases 4 to 6 turn on the watch cap. Any other value releases the
 * player and finishes the activity.
 */
package app.callbacks

import android.content.Context
import android.util.Log
import android.widget.Toast
import app.ads.CallbackDispatcher
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.jalritra.plus.PlayerChannelActivity

/** Player actions run on the main thread, chosen by [action]. */
class PlayerTask(val activity: PlayerChannelActivity, val action: Int) : Runnable {
    override fun run() {
        when (action) {
            0 -> {
                if (activity.streamUrls.isNotEmpty()) {
                    activity.playStream(0)
                    // Pending watchdog callbacks are removed before tracking starts, so a stale
                    // watchdog does not fire after playback has begun.
                    activity.mainHandler.removeCallbacks(activity.watchdogRunnable)
                    val ticker = WatchTicker(activity, 0)
                    if (activity.trackingEnabled) {
                        // Tracking is already on, so the ticker starts at once without a user
                        // lookup.
                        ticker.invoke()
                    } else {
                        val currentUser = FirebaseAuth.getInstance().currentUser
                        val uid = currentUser?.uid
                        // An empty uid is handled the same as no signed-in user.
                        if (uid == null || uid.length == 0) {
                            activity.trackingEnabled = true
                            activity.watchSessionActive = false
                            ticker.invoke()
                        } else {
                            try {
                                // The Firestore get is asynchronous, so in this branch the ticker
                                // is not started here but later, by the success or failure
                                // listener.
                                val task = FirebaseFirestore.getInstance().collection("users").document(uid).get()
                                val dispatcher = CallbackDispatcher(20, activity, ticker)
                                task
                                    .addOnSuccessListener(CallbackSuccessListener(dispatcher, 20))
                                    .addOnFailureListener(FailureHandler3(9, activity, ticker))
                            } catch (th: Throwable) {
                                Log.w(activity.logTag, "[watch] referral check throwable", th)
                                // If setting up the lookup throws, this falls back to the same
                                // state as a signed-out user and still starts the ticker.
                                activity.trackingEnabled = true
                                activity.watchSessionActive = false
                                ticker.invoke()
                            }
                        }
                    }
                } else {
                    val activity = activity
                    val context = activity as Context
                    // 1 is the value of Toast.LENGTH_LONG.
                    val duration = 1
                    val text = "Nenhum link dispon\u00edvel."
                    Toast.makeText(context, text, duration).show()
                    android.util.Log.e("PlayerActivityLog", "Nenhum link dispon\u00edvel!")
                    activity.finish()
                }
            }
            // All three codes retry the stream at currentStreamIndex without changing it.
            1, 2, 3 -> {
                activity.playStream(activity.currentStreamIndex)
            }
            4 -> {
                activity.watchCapEnabled = true
            }
            5 -> {
                activity.watchCapEnabled = true
            }
            6 -> {
                activity.watchCapEnabled = true
            }
            else -> {
                // Each step is wrapped on its own, so a failed release still lets finish run.
                try {
                    val reference = PlayerChannelActivity.currentInstance
                    activity.releasePlayer("preemptByNewInstance")
                } catch (_: Throwable) { }
                try {
                    activity.finish()
                } catch (_: Throwable) { }
            }
        }
    }
}
