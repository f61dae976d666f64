/*
 * Shows one live channel, passed in as a serializable "channel" extra, with its name, category and
 * logo, plus a play button that takes focus once posted. Pressing play drops blank stream URLs. If
 * one URL remains, TvPlayerActivity opens directly; otherwise a dialog lets the user pick a
 * source, labelled by resolution and host. The player receives the chosen URL, the channel name
 * and a fixed "channel" content type.
 */
package com.jalritra.plus.tv

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.jalritra.app.R
import com.jalritra.plus.model.Channel
import java.net.URI

class TvChannelDetailsActivity : AppCompatActivity() {

    companion object {
        // Static entry points of ButtonRunnable, DispatchClickListener and DialogConfirmListener.
        @JvmStatic
        fun focusPlayButton(button: Button) {
        button.requestFocus()
    }

        @JvmStatic
        fun onPlayClick(channel: Channel?, activity: TvChannelDetailsActivity, view: View) {
        if (channel == null) return
        // With no channel, or no non-blank URL left, play does nothing.
        val urls = channel.streamUrls.filter { it.isNotBlank() }
        if (urls.isEmpty()) return
        if (urls.size == 1) {
            activity.openPlayer(urls.first(), channel)
        } else {
            val items = urls.mapIndexed { i, u ->
                val quality = Regex("(\\n|^|[^0-9])([0-9]{3,4})p(?![0-9])", RegexOption.IGNORE_CASE).find(u)?.groupValues?.getOrNull(2)
                // Malformed URIs throw, and runCatching turns them into an empty host.
                val host = runCatching { URI(u).host ?: "" }.getOrDefault("")
                when {
                    !quality.isNullOrBlank() -> "${quality}p - $host"
                    host.isNotBlank() -> host
                    else -> "Fonte ${i + 1}"
                }
            }.toTypedArray()
            
            AlertDialog.Builder(activity)
                .setTitle("Escolha a qualidade")
                .setItems(items) { di, idx ->
                    activity.openPlayer(urls[idx], channel)
                    di.dismiss()
                }
                .setNegativeButton(android.R.string.cancel, null)
                .show()
        }
    }

        @JvmStatic
        fun onQualitySelected(activity: TvChannelDetailsActivity, urls: ArrayList<*>, channel: Channel, dialog: DialogInterface, which: Int) {
            // Expects urls to hold the same strings, in the same order, as the dialog items.
            activity.openPlayer(urls[which] as String, channel)
            dialog.dismiss()
        }
    }

    private fun openPlayer(url: String, channel: Channel) {
        val intent = Intent(this, TvPlayerActivity::class.java).apply {
            putExtra("play_url", url)
            putExtra("content_type", "channel")
            putExtra("title", channel.name)
        }
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.tv_activity_channel_details)

        // A missing or non-Channel extra leaves channel null. The titles then fall back to fixed
        // text, and play does nothing.
        val channel = intent.getSerializableExtra("channel") as? Channel

        val imageLogo = findViewById<ImageView>(R.id.imageLogo)
        val textTitle = findViewById<TextView>(R.id.textTitle)
        val textSubtitle = findViewById<TextView>(R.id.textSubtitle)
        val btnPlay = findViewById<Button>(R.id.btnPlay)

        textTitle.text = channel?.name ?: "Canal"
        textSubtitle.text = channel?.categoryName ?: "Ao vivo"

        val logo = channel?.logoUrl
        if (!logo.isNullOrBlank()) {
            Glide.with(imageLogo.context)
                .load(logo)
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .centerInside()
                .into(imageLogo)
        } else {
            imageLogo.setImageResource(R.drawable.placeholder)
        }

        // Set up click listeners
        btnPlay.setOnClickListener { view ->
            onPlayClick(channel, this, view)
        }

        // Set initial focus
        btnPlay.post { focusPlayButton(btnPlay) }
    }
}
