/*
 * Handles two kinds of callback value through one function object, and which one it handles is
 * fixed by the constructor used. For a tapped channel, it either returns the channel to the caller
 * as a result, or checks the premium rules. It then builds the filtered playlist, publishes it to
 * ChannelBus and has TokenManager ensure tokens before ChannelLaunchTask runs. For a profile
 * config document, it reads one flag and shows or hides the IPTV row. The host activity and the
 * value type must match the mode, because both are cast without checks.
 */
package app.callbacks

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import app.ads.DispatchAction2
import app.ads2.LoadingDialog
import app.ads2.TokenManager
import com.google.firebase.firestore.DocumentSnapshot
import com.jalritra.plus.CanaisActivity
import com.jalritra.plus.ProfileActivity
import com.jalritra.plus.model.Channel
import com.jalritra.plus.tv.ChannelBus

/**
 * The mode is 0 for the channel screen and 1 for the profile screen, and only the two secondary
 * constructors below create instances.
 */
class ChannelOrProfileCallback private constructor(
    private val mode: Int,
    private val host: Activity,
    // Channel screen: return the picked channel as result; profile screen: premium state
    private val flag: Boolean
) : (Any?) -> Unit {

    /**
     * Creates the profile-screen handler, so mode is 1 and flag holds the user's premium state.
     */
    constructor(
        activity: com.jalritra.plus.ProfileActivity,
        isPremium: Boolean
    ) : this(1, activity, isPremium)

    /**
     * Creates the channel-screen handler, so mode is 0 and flag means pick-only; note the argument
     * order is reversed from the profile constructor.
     */
    constructor(
        pickOnly: Boolean,
        activity: com.jalritra.plus.CanaisActivity
    ) : this(0, activity, pickOnly)

    /**
     * A mismatched host or value type throws ClassCastException here, and any mode other than 0 is
     * treated as the profile case.
     */
    override fun invoke(value: Any?) {
        when (mode) {
            0 -> onChannel(host as CanaisActivity, value as Channel)
            else -> onProfileConfig(host as ProfileActivity, value as DocumentSnapshot)
        }
    }

    private fun onChannel(activity: CanaisActivity, channel: Channel) {
        // Pick-only mode skips the premium and availability checks and hands back the id, name and
        // logo URL with RESULT_OK.
        if (flag) {
            val data = android.content.Intent().apply {
                putExtra("channel_id", channel.id)
                putExtra("channel_title", channel.name)
                putExtra("channel_image_url", channel.logoUrl)
            }
            activity.setResult(android.app.Activity.RESULT_OK, data)
            activity.finish()
            return
        }
        // A premium channel is blocked for a non-premium user before any URL or playlist work is
        // done.
        if (channel.isPremium && !activity.isPremiumUser) {
            Toast.makeText(activity, "Apenas usuários premium podem acessar este canal.", Toast.LENGTH_LONG).show()
        } else {
            // Playback needs the channel to be marked available and to have at least one stream
            // URL.
            if (channel.isAvailable && channel.streamUrls.isNotEmpty()) {
                // Adult channels are kept only when the user is premium, adult content is enabled
                // and it has been unlocked; otherwise any channel flagged adult or in an adult
                // category is dropped.
                val adultCategories = activity.categorias.filter { category -> category.isAdult }.map { category -> category.id }.toSet()
                val allowAdult = activity.isPremiumUser && activity.adultEnabled && activity.adultUnlocked
                // Example: for a non-premium user, channels [A premium, B, C adult] become [B]
                // before arrangeChannels orders them.
                val scoped = activity.allCanais
                    .filter { item -> activity.isPremiumUser || !item.isPremium }
                    .filter { item -> allowAdult || (!item.isAdult && item.categoryId !in adultCategories) }
                    .let { activity.arrangeChannels(it) }
                // The playlist is published before launch, so the player reads this filtered list.
                com.jalritra.plus.tv.ChannelBus.channels = scoped
                // The tapped channel can be filtered out (an adult one while adult is locked), in
                // which case playback starts at index 0.
                val startIndex = scoped.indexOfFirst { item -> item.id == channel.id }.takeIf { it >= 0 } ?: 0
                val list = java.util.ArrayList(channel.streamUrls)
                val choice = list.first()
                val tokenManager = TokenManager.getInstance(activity)
                // delayResult records whether tokens were missing before ensureTokens ran.
                val delayResult = !tokenManager.hasTokens()
                val progress = LoadingDialog(activity).apply { show("Carregando...") }
                // The loading dialog goes both to ChannelLaunchTask and to the DispatchAction2
                // built by the trailing lambda.
                tokenManager.ensureTokens(activity, !activity.isPremiumUser, ChannelLaunchTask(activity, delayResult, progress, list, startIndex, channel, choice)) { DispatchAction2(1, progress, activity).invoke() }
            } else {
                Toast.makeText(activity, "Nenhuma URL disponível para este canal.", Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun onProfileConfig(activity: ProfileActivity, snapshot: DocumentSnapshot) {
        // A missing or non-map "data" field gives null, so the button flag falls back to true.
        val data = snapshot.get("data") as? Map<*, *>
        val enableIptvButton = (data?.get("enable_iptv_playlist_button") as? Boolean) ?: true
        (activity.binding.rowMeusDadosIptv as LinearLayout).visibility = if (flag && enableIptvButton) View.VISIBLE else View.GONE
        android.util.Log.d("ProfileActivityLog", "rowMeusDadosIptv visibility set to=${(activity.binding.rowMeusDadosIptv as LinearLayout).visibility} (isPremium=$flag, enableIptvButton=$enableIptvButton)")
    }
}
