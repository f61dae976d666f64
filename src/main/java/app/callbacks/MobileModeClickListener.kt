package app.callbacks

import android.content.Intent
import android.util.Log
import android.widget.Toast
import app.ads2.LoadingDialog
import com.jalritra.plus.CanaisActivity
import com.jalritra.plus.PlayerChannelActivity
import com.jalritra.plus.model.Channel

/**
 * Channel tokens are ready (TokenManager.ensureTokens): the loading dialog closes and the channel
 * opens in the live player with its stream URLs, its place in the zapping list and the premium
 * flags. newTokens says the tokens were only just granted.
 */
class MobileModeClickListener(
    @JvmField val activity: CanaisActivity,
    @JvmField val newTokens: Boolean,
    @JvmField val progress: LoadingDialog,
    @JvmField val urls: ArrayList<String>,
    @JvmField val startIndex: Int,
    @JvmField val channel: Channel,
    @JvmField val url: String,
) : () -> Unit {

    override fun invoke() {
        try { progress.dismiss2() } catch (_: Throwable) {}
        if (activity.isFinishing) return
        if (newTokens) Toast.makeText(activity, "Acesso liberado", Toast.LENGTH_SHORT).show()
        val intent = Intent(activity, PlayerChannelActivity::class.java)
        intent.putStringArrayListExtra("STREAM_URLS", urls)
        intent.putExtra("url", url)
        intent.putExtra("index", startIndex)
        intent.putExtra("channelName", channel.name)
        intent.putExtra("IS_PREMIUM_USER", activity.isPremiumUser)
        intent.putExtra("CHANNEL_IS_PREMIUM", channel.isPremium)
        Log.d("CanaisActivityLog", "Abrindo canal ${channel.name} (${urls.size} URLs)")
        activity.startActivity(intent)
    }
}
