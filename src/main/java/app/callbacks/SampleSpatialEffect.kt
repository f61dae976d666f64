package app.callbacks

import com.jalritra.plus.PlayerChannelActivity

/**
 * Posted to the UI thread after a channel switch (ChannelZapAction mode 1, kind 3 here): plays
 * the new channel's first stream (the activity's stream list and index were just reset).
 */
class SampleSpatialEffect(private val activity: PlayerChannelActivity, private val kind: Int) : Runnable {
    override fun run() {
        activity.playStream(activity.currentStreamIndex)
    }
}
