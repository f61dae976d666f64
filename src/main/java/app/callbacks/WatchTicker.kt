package app.callbacks

import android.util.Log
import com.google.firebase.auth.FirebaseAuth
import com.jalritra.plus.PlayerChannelActivity
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Channel player functions. Kind 0 starts the watch ticker once the referral check is done and,
 * while no cap is known yet, reads today's watch summary once. Kind 1 returns the stream URL that
 * a Cast session should load.
 */
class WatchTicker(val activity: PlayerChannelActivity, val kind: Int) : () -> Any? {
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val tag = activity.logTag
                if (!activity.watchSessionActive) {
                    Log.d(tag, "[watch] referral not eligible -> ticker not started")
                    return Unit
                }
                // The watchdog adds 5 minutes per tick while playing and posts itself again.
                activity.mainHandler.removeCallbacks(activity.watchdogRunnable)
                activity.mainHandler.postDelayed(activity.watchdogRunnable, 5 * 60 * 1000L)
                Log.d(tag, "Watch ticker started")
                if (!activity.watchCapEnabled) {
                    val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return Unit
                    val client = OkHttpClient()
                    val body = JSONObject().put("uid", uid).toString()
                        .toRequestBody("application/json; charset=utf-8".toMediaType())
                    val request = Request.Builder().url(activity.watchSummaryUrl).post(body).build()
                    Log.d(tag, "[watch] fetchWatchSummaryOnce: request -> " + activity.watchSummaryUrl)
                    // execute() blocks, so the summary is read on its own thread; PlayerTask 4, 5
                    // and 6 enable the cap when the reply can't be used.
                    Thread {
                        try {
                            client.newCall(request).execute().use { resp ->
                                val text = resp.body?.string().orEmpty()
                                if (resp.isSuccessful && text.isNotEmpty()) {
                                    try {
                                        val minutes = JSONObject(text).optDouble("minutesToday", 0.0)
                                        activity.runOnUiThread(WatchSummaryTask(activity, minutes, 0))
                                    } catch (e: Exception) {
                                        Log.e(tag, "[watch] parse summary error", e)
                                        activity.runOnUiThread(PlayerTask(activity, 4))
                                    }
                                } else {
                                    activity.runOnUiThread(PlayerTask(activity, 5))
                                }
                            }
                        } catch (e: Exception) {
                            Log.e(tag, "[watch] getWatchSummary error", e)
                            activity.runOnUiThread(PlayerTask(activity, 6))
                        }
                    }.start()
                }
                return Unit
            }
            else -> return PlayerChannelActivity.findPlayableStreamUrl(activity)
        }
    }
}
