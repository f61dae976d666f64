/*
 * Acts as one result callback whose behaviour is picked by the integer `kind`. Each branch casts
 * the five untyped constructor values and the incoming result to the types that branch expects,
 * then updates views, activity state or preferences. Kind 0 resolves a channel from a config
 * snapshot, 1 and 2 hand work to the UI thread, 3 fills a profile screen and starts favourite
 * lookups, 4 sets up adult-content switches, 5 forwards a query result to a batch comment delete,
 * and any other kind caches a remote flag. Each field holds a different thing for each kind, so
 * callers must pass values in the positions the chosen branch casts them from.
 */
package app.callbacks

import android.content.Intent
import android.content.SharedPreferences
import android.os.Handler
import android.util.Log
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot
import com.jalritra.plus.DetalhesCanaisActivity
import com.jalritra.plus.InicioActivity
import com.jalritra.plus.ProfileActivity
import com.jalritra.plus.SettingsActivity
import com.jalritra.plus.model.Channel
import com.jalritra.plus.model.ContentItem
import com.jalritra.plus.repository.ContentsRepository
import com.jalritra.plus.repository.FeedRepository
import ads.FlagCallbackRunnable
import app.ads2.Item
import app.ads2.LoadingDialog
import app.ads2.RewardGate as RemoteFlagCallback
import app.ads2.TokenManager
import app.feed.FavoritesAdapter
import callbacks.ActivityCallbacks
import app.dispatch2.TaskRunnable as FallbackTask
import app.callbacks.TaskRunnable as ProgressUpdater
import app.callbacks.SettingsToggleListener as AdultSwitchListener

import kotlin.jvm.internal.Ref

class ResultHandler3(val text: Any?, val activity: Any?, val callback: Any?, val intent: Any?, val listener: Any?, val kind: Int) : (Any?) -> Any {

    /**
     * Wires kind 1. The intent goes to `intent`, the item to `listener`, the dialog to `callback`,
     * and the path string stays in `text`.
     */
    constructor(intent: Intent, activity: InicioActivity, item: Item, dialog: LoadingDialog, text: String) : this(text, activity, dialog, intent, item, 1)
    /**
     * Wires kind 5. The repository goes to `callback`, the collection to `intent`, `extra` to
     * `activity`, and the completion function to `listener`.
     */
    constructor(repository: FeedRepository, reference: CollectionReference, text: String, extra: String, callback: Function2<Boolean, String?, Unit>) : this(text, extra, repository, reference, callback, 5)

    /**
     * Every branch returns Unit except kind 5, which returns whatever `deleteCommentsBatch`
     * returns. A value of the wrong type in any field ends in a ClassCastException at that
     * branch's casts.
     */
    override fun invoke(result: Any?): Any = when (kind) {
        0 -> {
            val channelId = text as String; val channelName = activity as String?; val fallbackLogo = callback as String?; val detailsActivity = intent as DetalhesCanaisActivity
            @Suppress("UNCHECKED_CAST") val channels = listener as ArrayList<Channel>
            val snapshot = result as DocumentSnapshot
            try {
                @Suppress("UNCHECKED_CAST")
                val entries = (snapshot.get("channelsData") as? List<*> ?: emptyList<Any>())
                    .mapNotNull { it as? Map<String, Any?> }
                // If several entries share the id, only the first one is used.
                val entry = entries.find { (it["id"] as? String) == channelId }
                if (entry != null) {
                    val id = entry["id"] as? String ?: channelId
                    val name = entry["name"] as? String ?: channelName ?: channelId
                    var logo = entry["logoUrl"] as? String
                    // A missing or blank `logoUrl` falls back to the passed logo, and then to an
                    // empty string. A logo of "  " with no fallback becomes "".
                    logo = if (logo != null) { if (logo.isBlank()) fallbackLogo ?: "" else logo } else { fallbackLogo ?: "" }
                    // Aceita várias chaves para a lista de URLs do canal
                    var value = entry["streamUrls"]
                    // The first key present wins, even when its value is neither a list nor a
                    // string. In that case the URL list comes out empty and later keys are not
                    // tried.
                    if (value == null) {
                        value = entry["urls"]
                        if (value == null) {
                            value = entry["streams"]
                            if (value == null) value = entry["stream"]
                        }
                    }
                    val streamUrls: List<String> = when (value) {
                        is List<*> -> {
                            value.filterIsInstance<String>().map { it.trim() }.filterNot { it.isBlank() }
                        }
                        is String -> {
                            // A single string is split on newlines, commas and semicolons. For
                            // example "a, b;\nc" yields [a, b, c] once the empty pieces are
                            // trimmed away.
                            value.split('\n', ',', ';').map { it.trim() }.filterNot { it.isBlank() }
                        }
                        else -> emptyList()
                    }
                    val categoryId = entry["categoryId"] as? String ?: ""
                    val categoryName = entry["categoryName"] as? String ?: ""
                    // The long key is tried before the short one. A missing premium flag defaults
                    // to false, while a missing availability flag defaults to true.
                    val isPremium = (entry["isPremium"] as? Boolean) ?: (entry["premium"] as? Boolean) ?: false
                    val isAvailable = (entry["isAvailable"] as? Boolean) ?: (entry["available"] as? Boolean) ?: true
                    detailsActivity.channel = Channel(id, name, logo, streamUrls, categoryId, categoryName, isPremium, isAvailable,
                        usarExoplayer = entry["usarExoplayer"] as? Boolean ?: true)
                    Log.d("DetalhesCanaisLog", "Canal resolvido por id. urls=${streamUrls.size}")
                    // The channel is assigned before the list is set up and before the play button
                    // gets its listener.
                    detailsActivity.setupChannelList(channels)
                    val binding = detailsActivity.binding
                    (binding.playButton as Button).setOnClickListener(MergedClickListener(detailsActivity, 1))
                } else {
                    Log.w("DetalhesCanaisLog", "Canal id=$channelId não encontrado no config.")
                    Toast.makeText(detailsActivity, "Canal não encontrado", Toast.LENGTH_SHORT).show()
                    detailsActivity.finish()
                }
            } catch (e: Exception) {
                // Any exception, such as a failed cast, ends the same way as a missing id: a
                // toast, then the activity finishes.
                Log.e("DetalhesCanaisLog", "Falha ao resolver canal: ${e.message}")
                Toast.makeText(detailsActivity, "Canal não encontrado", Toast.LENGTH_SHORT).show()
                detailsActivity.finish()
            }
            Unit
        }
        // Posts a `ProfileIconLoader` to the UI thread with the signed URL that came in as the
        // result.
        1 -> { val inicioActivity = activity as InicioActivity; val dialog = callback as LoadingDialog; val path = text as String; val playIntent = intent as Intent; val item = listener as Item; val signedUrl = result as String; inicioActivity.runOnUiThread(ProfileIconLoader(dialog, path, signedUrl, playIntent, item, inicioActivity)); Unit }
        // Posts a `ProgressUpdater` with the integer progress result to the UI thread.
        2 -> { val inicioActivity = text as InicioActivity; val progressBar = activity as ProgressBar; val label = callback as TextView; val button = intent as MaterialButton; val flag = listener as Ref.BooleanRef; val progress = result as Int; inicioActivity.runOnUiThread(ProgressUpdater(progressBar, label, progress, button, flag)); Unit }
        3 -> {
            val nameView = text as TextView; val emailView = activity as TextView; val firebaseUser = callback as FirebaseUser; val recyclerView = intent as RecyclerView; val profileActivity = listener as ProfileActivity
            val snapshot = result as DocumentSnapshot
            val map = (snapshot.get("data") as? Map<*, *>)
            // A missing `data` map or `nome` value shows "-".
            nameView.text = (map?.get("nome") ?: "-").toString()
            // The email in the document is used first, then the signed-in user's email, then "-".
            emailView.text = "E-mail: ${map?.get("email") ?: firebaseUser.email ?: "-"}"
            // Admins (flag, role or roles list, as the feed reads them) get the admin panel item.
            profileActivity.binding.toolbar.menu.findItem(com.jalritra.app.R.id.action_admin).isVisible = map?.get("admin") == true ||
                map?.get("role") == "admin" || (map?.get("roles") as? List<*>)?.contains("admin") == true
            // Normaliza favoritos para List<Map<*, *>>
            val favoritos = (map?.get("favoritos") as? List<*>)?.filterIsInstance<Map<*, *>>() ?: emptyList()
            // Helper inline para montar Pair<String, Long> (chave + createdAt)
            fun mapFav(m: Map<*, *>): kotlin.Pair<String, Long>? {
                // Returns null when `type` or a numeric `tmdbId` is missing. `createdAt` defaults
                // to 0.
                val t = m["type"] as? String ?: return null
                val tmdbId = (m["tmdbId"] as? Number)?.toInt() ?: return null
                val createdAt = (m["createdAt"] as? Number)?.toLong() ?: 0L
                // For {tmdbId: 550.0, type: "movie", createdAt: 42} the result is "550:movie" to
                // 42. `toInt` drops any fraction.
                return "$tmdbId:$t" to createdAt
            }
            // createdAt de cada favorito, indexado pela chave
            val createdAtByKey = favoritos.mapNotNull { mapFav(it) }.toMap()
            val items = ArrayList<ContentItem>()
            // The adapter is attached with an empty list before any lookup starts. The same list
            // and adapter are passed to every lookup handler.
            val adapter = FavoritesAdapter(items, ActivityCallbacks(profileActivity, 19))
            recyclerView.adapter = adapter
            if (favoritos.isNotEmpty()) {
                // A single counter starting at 0 is shared by every handler created in this loop.
                val pending = kotlin.jvm.internal.Ref.IntRef()
                favoritos.forEach {
                    val tmdbId = (it["tmdbId"] as? Number)?.toInt() ?: return@forEach
                    val type = it["type"] as? String ?: return@forEach
                    // Types other than "movie" and "series" start no lookup.
                    when (type) {
                        "movie" -> ContentsRepository.getByTmdbId(profileActivity, tmdbId, "movie", ContentItemHandler(tmdbId, profileActivity, items, type, pending, favoritos, adapter, createdAtByKey, 0))
                        "series" -> ContentsRepository.getByTmdbId(profileActivity, tmdbId, "series", ContentItemHandler(tmdbId, profileActivity, items, type, pending, favoritos, adapter, createdAtByKey, 1))
                    }
                }
            }; Unit
        }
        4 -> {
            val mobileSwitch = text as Switch; val tvSwitch = activity as Switch; val textView = callback as TextView
            val settingsActivity = intent as SettingsActivity; val firebaseUser = listener as FirebaseUser
            val snapshot = result as DocumentSnapshot
            val map = (snapshot.get("data") as? Map<*, *>)
            // Missing flags default to: premium false, adult confirmation false, and both device
            // toggles true.
            val isPremium = (map?.get("premium") as? Boolean) ?: false
            val adultConfirmed = (map?.get("adult_confirmed") as? Boolean) ?: false
            val adultMobile = (map?.get("adult_enabled_mobile") as? Boolean) ?: true
            val adultTv = (map?.get("adult_enabled_tv") as? Boolean) ?: true
            // The premium check comes first, so a non-premium user gets disabled switches even
            // when adult access is confirmed. Neither disabled branch changes the checked state or
            // adds listeners.
            when { !isPremium -> { mobileSwitch.isEnabled = false; tvSwitch.isEnabled = false; textView.text = "Disponível apenas para assinantes Premium." } !adultConfirmed -> { mobileSwitch.isEnabled = false; tvSwitch.isEnabled = false; textView.text = "Ative primeiro o acesso adulto em uma tela de canais." } else -> { mobileSwitch.isChecked = adultMobile; tvSwitch.isChecked = adultTv; mobileSwitch.isEnabled = true; tvSwitch.isEnabled = true; textView.text = "Controle se o conteúdo adulto aparece neste celular e na TV."
                        settingsActivity.mobileEnabled = adultMobile; settingsActivity.tvEnabled = adultTv
                        // The listeners are attached only after `isChecked` has been set. Because
                        // of this, setting the initial state fires no change listener.
                        mobileSwitch.setOnCheckedChangeListener(AdultSwitchListener(settingsActivity, mobileSwitch, firebaseUser, tvSwitch, 0))
                        tvSwitch.setOnCheckedChangeListener(AdultSwitchListener(settingsActivity, tvSwitch, firebaseUser, mobileSwitch, 1))
                    }
                }
            Unit
        }
        // Forwards the cast values and the query result unchanged, and returns
        // `deleteCommentsBatch`'s result.
        5 -> { val feedRepository = callback as FeedRepository; val reference = intent as CollectionReference; val str = text as String; val extra = activity as String; @Suppress("UNCHECKED_CAST") val onDone = listener as Function2<Boolean, String?, Unit>; val querySnapshot = result as QuerySnapshot; FeedRepository.deleteCommentsBatch(feedRepository, reference, str, extra, onDone, querySnapshot) }
        else -> {
            val sharedPreferences = text as SharedPreferences; val doneRef = activity as Ref.BooleanRef; val handler = callback as Handler
            val fallbackTask = intent as FallbackTask; val flagCallback = listener as RemoteFlagCallback
            val snapshot = result as DocumentSnapshot
            val map = (snapshot.get("data") as? Map<*, *>)
            // The value inside the `data` map takes precedence, then the top-level field, then
            // false.
            val remoteFlag = (map?.get("requireFirstRewardedForTokens") as? Boolean) ?: snapshot.getBoolean("requireFirstRewardedForTokens") ?: false
            // The flag is cached every time a result arrives, even when `doneRef` is already set.
            sharedPreferences.edit().putBoolean("require_first_rewarded_tokens_cache", remoteFlag).apply()
            Log.d("TokenManager", "Remote flag refreshed requireFirstRewardedForTokens=$remoteFlag")
            // Only the first pass with `doneRef` false cancels the pending fallback task and
            // reports the flag on the main thread. If `doneRef` was already true, only the caching
            // above happens.
            if (doneRef.element.not()) { doneRef.element = true; handler.removeCallbacks(fallbackTask); TokenManager.runOnMainThread(FlagCallbackRunnable(flagCallback, remoteFlag, 1)) }; Unit
        }
    }
}
