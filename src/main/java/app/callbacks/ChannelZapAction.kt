/*
 * A no-argument function object with two behaviours picked by constructor. Mode 0, built from
 * CanaisActivity, closes the loading dialog and opens a player with the channel's full URL list
 * and start index. Mode 1, built from PlayerChannelActivity, moves the running player to another
 * channel. Fields are typed Any and cast back in invoke according to mode. In mode 1 the Ref
 * objects let the caller and this action share the zapping adapter, the current index and the last
 * channel value.
 */
package app.callbacks

import android.content.Intent
import android.util.Log
import android.widget.TextView
import app.ads2.LoadingDialog
import app.ads2.TokenManager
import com.jalritra.app.R
import com.jalritra.plus.CanaisActivity
import com.jalritra.plus.PlayerChannelActivity
import com.jalritra.plus.model.Channel
import com.jalritra.plus.tv.ZappingChannelsAdapter
import kotlin.jvm.internal.Ref

class ChannelZapAction private constructor(
    private val mode: Int,
    private val target: Any,
    private val channel: Channel,
    private val index: Int,
    private val ref: Any,
    private val state: Any,
    private val urlRef: Any
) : () -> Unit {

    constructor(dlg: LoadingDialog, act: CanaisActivity, urls: ArrayList<String>, idx: Int, channel: Channel, url: String) : this(0, dlg, channel, idx, act, urls, url)
    constructor(act: PlayerChannelActivity, channel: Channel, adapterRef: Ref.ObjectRef<ZappingChannelsAdapter?>, idx: Int, currentIndex: Ref.IntRef, prevUrl: Ref.ObjectRef<String?>) : this(1, act, channel, idx, adapterRef, currentIndex, prevUrl)

    override fun invoke() {
        when (mode) {
            0 -> {
                val dlg = target as LoadingDialog
                val act = ref as CanaisActivity
                val urls = state as ArrayList<String>
                val url = urlRef as String
                // Any error from closing the dialog is ignored so the player still opens.
                try { dlg.dismiss2() } catch (t: Throwable) {}
                // The player gets the full URL list with the start index, plus the premium and
                // adult flags read from the activity and channel.
                // A channel the admin set to play without ExoPlayer opens its link as a page.
                val intent = Intent(act, if (channel.usarExoplayer) PlayerChannelActivity::class.java else com.jalritra.plus.PlayerWebViewActivity::class.java).apply {
                    putStringArrayListExtra("STREAM_URLS", urls)
                    putExtra("url", url)
                    putExtra("index", index)
                    putExtra("channelName", channel.name)
                    putExtra("ZAPPING_MODE", true)
                    putExtra("IS_PREMIUM_USER", act.isPremiumUser)
                    putExtra("ADULT_CONFIRMED", act.adultConfirmed)
                    putExtra("CHANNEL_IS_PREMIUM", channel.isPremium)
                }
                // The index extra is the position passed in, which the opened player uses to pick
                // its starting point in STREAM_URLS.
                act.startActivity(intent)
                Log.d("CanaisActivityLog", "Abrindo PlayerChannelActivity com URL inicial: $url (total=${urls.size})")
            }
            else -> {
                val act = target as PlayerChannelActivity
                val adapterRef = ref as Ref.ObjectRef<ZappingChannelsAdapter?>
                val currentIndex = state as Ref.IntRef
                val prevUrl = urlRef as Ref.ObjectRef<String?>
                // The URL list is copied from the channel, and the index resets to 0 so playback
                // starts at the channel's first stream.
                act.streamUrls = ArrayList(channel.streamUrls)
                act.currentStreamIndex = 0
                // The token must be stored before applyTokenToStreamUrls runs; if fetching fails
                // it stays null, and any failure while applying it is ignored.
                act.currentToken = try { TokenManager.getInstance(act).getChannelToken() } catch (t: Throwable) { null }
                try { act.applyTokenToStreamUrls() } catch (t: Throwable) {}
                // Runs SampleSpatialEffect, built with the activity and 3, on the UI thread.
                act.runOnUiThread(SampleSpatialEffect(act, 3))
                // A missing title view or any error here is ignored, leaving the old title.
                try { act.playerView.findViewById<TextView?>(R.id.txt_channel_title)?.text = channel.name } catch (t: Throwable) {}
                // The list highlight, the shared current index and prevUrl are updated last;
                // prevUrl receives the channel id.
                adapterRef.element?.setSelectedIndex(index)
                currentIndex.element = index
                prevUrl.element = channel.id
            }
        }
    }
}
