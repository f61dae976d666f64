/*
 * Shows one channel chosen by id from the intent, resolving its data from the config/channels
 * document. Two reads run in parallel from onCreate: the user document for the premium flag and
 * banner, and the channel list, handed to ResultHandler3 with relatedChannels. onPremiumLoaded and
 * onAccessChecked both lead to setupChannelList, which does nothing until channel is set, so the
 * screen fills only once the channel is known. playChannel checks premium and streams again before
 * showing the loading dialog and handing the URLs to SettingsSwitchAction.
 */
package com.jalritra.plus

import android.os.Bundle
import android.view.View
import android.widget.Toast
import app.ads.CallbackDispatcher
import app.ads2.LoadingDialog
import app.callbacks.ButtonFocusListener
import app.callbacks.ErrorRouter
import app.callbacks.ResultHandler3
import app.callbacks.SettingsSwitchAction
import app.callbacks.TaskSuccessListener
import com.bumptech.glide.Glide
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.jalritra.app.R
import com.jalritra.app.databinding.ActivityDetalhesCanaisBinding
import com.jalritra.plus.model.Channel
import androidx.appcompat.app.AppCompatActivity

/**
 * One channel opened from a link or a feed post ("channel_id", "channel_title",
 * "channel_image_url"): the channel is resolved by id in config/channels, premium channels need
 * a premium user, and playing goes through the interstitial unless the user is premium.
 */
class DetalhesCanaisActivity : AppCompatActivity() {

    /**
     * Set in onCreate before the reads start.
     */
    lateinit var binding: ActivityDetalhesCanaisBinding
    /**
     * Null until the channel is resolved; setupChannelList and playChannel return early while it
     * is null.
     */
    var channel: Channel? = null
    /**
     * Passed to ResultHandler3 and shown as a count in the info line.
     */
    val relatedChannels = ArrayList<Channel>()

    /**
     * False until the user document says otherwise; signed-out users stay not premium.
     */
    var isPremium = false
    var isPremiumUser: Boolean
        get() = isPremium
        set(value) { isPremium = value }
    // Premium users open the player without the interstitial
    val adFree: Boolean get() = isPremium

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDetalhesCanaisBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val channelId = intent.getStringExtra("channel_id")
        val title = intent.getStringExtra("channel_title")
        val logo = intent.getStringExtra("channel_image_url")
        // A missing or blank id closes the screen after a toast.
        if (channelId.isNullOrBlank()) {
            Toast.makeText(this, "Canal não encontrado", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        binding.textTitle.text = title ?: ""
        Glide.with(binding.imageLogo).load(logo).placeholder(R.drawable.ic_movie_tv).into(binding.imageLogo)
        binding.btnBack.setOnClickListener { finish() }
        // Play stays off until setupChannelList finds streams.
        binding.playButton.isEnabled = false
        binding.adView.visibility = View.GONE

        val user = FirebaseAuth.getInstance().currentUser
        if (user != null) {
            FirebaseFirestore.getInstance().collection("users").document(user.uid).get()
                .addOnSuccessListener(TaskSuccessListener(CallbackDispatcher(10, this, binding.adView), 27))
                .addOnFailureListener(ButtonFocusListener(3, this, binding.adView))
        } else {
            // No user to look up: continue as not premium.
            onPremiumLoaded()
        }

        // Channel lookup runs independently of the premium read, so either may finish first.
        FirebaseFirestore.getInstance().collection("config").document("channels").get()
            .addOnSuccessListener(TaskSuccessListener(ResultHandler3(channelId, title, logo, this, relatedChannels, 0), 28))
            .addOnFailureListener(ErrorRouter(this, 1))
    }

    /** The premium lookup failed (treated as not premium): the screen goes on. */
    fun onAccessChecked() = onPremiumLoaded()

    /**
     * May run before the channel is known, in which case setupChannelList returns at once.
     */
    fun onPremiumLoaded() {
        setupChannelList(relatedChannels)
    }

    /** Shows the resolved channel and enables playing when it has streams. */
    fun setupChannelList(channels: ArrayList<Channel>) {
        // No channel yet: leave the placeholder title and logo from the intent.
        val current = channel ?: return
        binding.textTitle.text = current.name
        binding.textCategory.text = current.categoryName
        if (current.logoUrl.isNotBlank()) {
            Glide.with(binding.imageLogo).load(current.logoUrl).placeholder(R.drawable.ic_movie_tv).into(binding.imageLogo)
        }
        binding.textPremium.visibility = if (current.isPremium) View.VISIBLE else View.GONE
        val streams = current.streamUrls.size
        // Order matters: no streams wins, then the premium lock. Example: a premium channel with 3
        // streams for a user who is not premium shows the premium text while play stays enabled,
        // and playChannel then refuses it.
        binding.textInfo.text = when {
            streams == 0 -> "Nenhuma URL disponível para este canal."
            current.isPremium && !isPremiumUser -> "Canal exclusivo para usuários premium."
            channels.isNotEmpty() -> "$streams opções de transmissão • ${channels.size} canais relacionados"
            else -> "$streams opções de transmissão"
        }
        // Enabled for any stream count above zero, regardless of premium.
        binding.playButton.isEnabled = streams > 0
        binding.playButton.setOnClickListener { playChannel() }
    }

    /** Play button: premium gate, then the player (through the ad unless premium). */
    fun playChannel() {
        val current = channel ?: return
        // Premium check repeated here since the button is enabled for premium channels too.
        if (current.isPremium && !isPremiumUser) {
            Toast.makeText(this, "Apenas usuários premium podem acessar este canal.", Toast.LENGTH_LONG).show()
            return
        }
        if (current.streamUrls.isEmpty()) {
            Toast.makeText(this, "Nenhuma URL disponível para este canal.", Toast.LENGTH_SHORT).show()
            return
        }
        // A copy of the channel's URLs; the first one is the starting URL.
        val urls = ArrayList(current.streamUrls)
        val loading = LoadingDialog(this)
        loading.show("Carregando...")
        // The premium flag goes along, since premium users skip the interstitial.
        SettingsSwitchAction(this, isPremiumUser, loading, urls, urls.first()).invoke()
    }

    companion object {
        const val DEFAULT_VALUE = 0
        @JvmField
        var initFlag = 0
    }
}
