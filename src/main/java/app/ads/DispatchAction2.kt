/*
 * Wraps a deferred UI or ad action as a function that takes no arguments: kind picks the branch,
 * and target and argument carry the objects that branch works on. The branches show a toast when
 * an ad is unavailable and refresh category adapters after edits. Others debounce a native-ad
 * refresh, clear a user's premium status in the local list, or record reward and interstitial
 * progress in shared preferences before running a follow-up callback.
 */
package app.ads

import android.content.Context
import android.util.Log
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import app.download.MediaListAdapter as CategoryAdapter
import app.ads2.InterstitialAdManager
import app.ads2.LoadingDialog
import app.ads2.NativeAdPool
import app.ads2.TokenManager
import app.callbacks.RefreshRunnable
import app.callbacks.SaveCallback
import com.jalritra.plus.CanaisActivity
import com.jalritra.plus.ChannelAdminActivity
import com.jalritra.plus.DetalhesCanaisActivity
import com.jalritra.plus.DetalhesFilmeActivity
import com.jalritra.plus.InicioActivity
import com.jalritra.plus.MyOrdersActivity
import com.jalritra.plus.UserAdminActivity
import com.jalritra.plus.repository.AdminUser

/** Runs one of several deferred actions, chosen by [kind], on [target] and [argument]. */
class DispatchAction2(
    val kind: Int,
    val target: Any?,
    val argument: Any?
) : () -> Any? {

    /**
     * Each kind casts target and argument to fixed types, so a kind paired with the wrong objects
     * throws ClassCastException. Every kind here returns Unit.
     */
    override fun invoke(): Any? {
        // Kinds 0, 10 to 12, 16 to 18 and the fall-through branch are library internals (WorkManager,
        // OkHttp HTTP/2, kotlinx.serialization), kept in DispatchAction2Library.
        when (kind) {
            1 -> {
                val loading = target as LoadingDialog
                val activity = argument as CanaisActivity
                // Any failure from dismiss is swallowed, so the toast below still shows.
                try {
                    loading.dismiss()
                } catch (ignored: Throwable) {
                }
                Toast.makeText(activity, "Anúncio indisponível. Tente novamente.", Toast.LENGTH_SHORT).show()
            }
            2 -> {
                val activity = target as ChannelAdminActivity
                val adapter = argument as CategoryAdapter
                // Points the adapter at the activity's current categories and redraws it, then
                // saves them with a SaveCallback of kind 1.
                adapter.source = activity.categories
                adapter.notifyDataSetChanged()
                activity.saveCategories(SaveCallback(activity, 1))
            }
            3 -> {
                // A null target is allowed, and the safe call then does nothing.
                val onDone = target as (() -> Any?)?
                onDone?.invoke()
            }
            4 -> {
                val slice = target as ArrayAdapter<String>
                val activity = argument as ChannelAdminActivity
                slice.clear()
                // Example: categories A and B give the list Todas, A, B, with Todas always first.
                slice.add("Todas")
                slice.addAll(activity.categories.map { it.name })
                slice.notifyDataSetChanged()
            }
            5 -> {
                val loading = target as LoadingDialog
                val activity = argument as DetalhesCanaisActivity
                try {
                    loading.dismiss()
                } catch (ignored: Throwable) {
                }
                Toast.makeText(activity, "Anúncio indisponível. Tente novamente.", Toast.LENGTH_SHORT).show()
            }
            6 -> {
                val loading = target as LoadingDialog
                val activity = argument as DetalhesFilmeActivity
                // Unlike kinds 1 and 5, this dismiss is not wrapped in try, so an exception here
                // stops the toast from showing.
                loading.dismiss()
                Toast.makeText(activity, "Anúncio indisponível. Tente novamente.", Toast.LENGTH_SHORT).show()
            }
            7 -> {
                val nativePool = target as NativeAdPool
                val activity = argument as InicioActivity
                // A disabled pool counts as zero ads, so it can never raise the stored count.
                val count = if (nativePool.enabled) nativePool.ads.size else 0
                // Only a larger count triggers work: with nativeAdCount 2, a count of 3 schedules
                // a refresh and a count of 2 does nothing.
                if (count > activity.nativeAdCount) {
                    activity.nativeAdCount = count
                    Log.d("NativeAds", "NativeAd carregado: count=$count -> agendar refresh (debounce)")
                    // The searching flag debounces refreshes: until something clears it, further
                    // loads only raise the count and do not post another 400 ms refresh.
                    if (!activity.searching) {
                        activity.searching = true
                        activity.handler.postDelayed(RefreshRunnable(activity, 1), 400L)
                    }
                }
            }
            8 -> {
                val activity = target as MyOrdersActivity
                @Suppress("UNCHECKED_CAST")
                val next = argument as (Boolean) -> Any?
                Toast.makeText(activity, "Anúncio indisponível. Tente novamente.", Toast.LENGTH_SHORT).show()
                // Reloads the rewarded ad for the next attempt, then reports failure to the caller
                // by passing false.
                activity.rewardedManager.reload()
                next.invoke(false)
            }
            9 -> {
                val activity = target as UserAdminActivity
                val user = argument as AdminUser
                Toast.makeText(activity, "Premium removido", Toast.LENGTH_SHORT).show()
                // Rebuilds allUsers so that only the entry with the matching uid loses premium and
                // its expiry, and every other entry stays unchanged.
                activity.allUsers = activity.allUsers.map {
                    if (it.uid == user.uid) it.copy(premium = false, premiumUntilMillis = null) else it
                }
                // Applies the current search text again, so the filtered list shows the change.
                val query = (activity.binding.searchView as SearchView).query
                activity.filterUsers(query?.toString())
            }
            13 -> {
                val manager = target as InterstitialAdManager
                val cb = argument as () -> Any?
                manager.prefs.edit().putInt("common_since_rewarded", 0).apply()
                cb.invoke()
            }
            14 -> {
                val onValue = target as (String) -> Any?
                val arg = argument as String
                onValue.invoke(arg)
            }
            15 -> {
                val token = target as TokenManager
                val onDone = argument as DispatchAction
                Log.d("TokenManager", "Reward earned -> proceed fetch tokens")
                // The flag is written in the background with apply, and onDone runs without
                // waiting for the write to reach disk.
                val sharedPreferences = token.context.getSharedPreferences("MegaPlay_prefs", Context.MODE_PRIVATE)
                sharedPreferences.edit().putBoolean("first_reward_done", true).apply()
                onDone.invoke()
            }
        }
        return Unit
    }
}
