/*
 * Handles a failed Task with one of twelve screen-specific fallbacks chosen by mode, and the else
 * branch takes every other value. context and extra arrive untyped and each branch casts them, so
 * a caller must pair each mode with matching objects or a ClassCastException is thrown. Fallbacks
 * range from putting the screen into a free or empty state, with banner ads or upgrade prompts, to
 * reporting the error and calling a continuation so the caller's flow still completes.
 */
package app.callbacks

import android.util.Log
import android.view.View
import android.widget.TextView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.jalritra.plus.CanaisActivity
import com.jalritra.plus.ChannelAdminActivity
import com.jalritra.plus.DetalhesCanaisActivity
import com.jalritra.plus.DetalhesFilmeActivity
import com.jalritra.plus.FilmesActivity
import com.jalritra.plus.InicioActivity
import com.jalritra.plus.MinhaListaActivity
import com.jalritra.plus.MyOrdersActivity
import com.jalritra.plus.PlayerChannelActivity
import com.jalritra.plus.PlayerExoActivity
import com.jalritra.plus.SeriesActivity
import app.ads.DispatchAction2
import app.ads2.AdsManager
import app.ads2.NativeAdPool
import com.google.android.material.snackbar.Snackbar

class ButtonFocusListener(
    private val mode: Int,
    private val context: Any?,
    private val extra: Any?
) : OnFailureListener {
    override fun onFailure(e: Exception) {
    val error = e

        val surface = context

        val trailer = extra

        when (mode) {
            // The failed categories become an empty list before listeners go on the channels task,
            // so channel loading continues without categories.
            0 -> {
        val activity = surface as CanaisActivity

        val channelsTask = trailer as Task<*>

        Log.w("CanaisActivityLog", "Falha ao carregar 'channel_categories'. Usando lista vazia para categorias")
        activity.categories = emptyList()
        channelsTask.addOnSuccessListener(TaskSuccessListener(ChannelsLoadCallback(activity,1),13)).addOnFailureListener(
            CanaisFailureListener(
                activity,1))
            }
            1 -> {
        val receiver = surface as ChannelAdminActivity

        val callback = trailer as DispatchAction2

        android.widget.Toast.makeText(
            receiver, "Erro ao carregar categorias do Firestore", android.widget.Toast.LENGTH_SHORT).show()
        callback.invoke()
            }
            2 -> {
        val receiver = surface as ChannelAdminActivity

        // The callback may be null; the safe call then skips it after the toast.
        val onComplete = trailer as (() -> Any?)?

        android.widget.Toast.makeText(receiver, "Erro ao salvar categorias: ${error.localizedMessage}", android.widget.Toast.LENGTH_LONG).show()
        onComplete?.invoke()
            }
            // A failed premium check is treated as non-premium: the flag is cleared, a banner ad
            // is shown and requested, and onAccessChecked runs last so it sees isPremium false.
            3 -> {
        val surface = surface as DetalhesCanaisActivity

        val launchPlayer = trailer as AdView

        surface.isPremium = false
        launchPlayer.setVisibility(android.view.View.VISIBLE)
        launchPlayer.loadAd(AdRequest.Builder().build())
        surface.onAccessChecked()
            }
            4 -> {
        val surface = surface as DetalhesFilmeActivity

        val ad = trailer as AdView

        AdsManager
            .getInstance(surface)
            .preload()
        ad.setVisibility(View.VISIBLE)
        ad.loadAd(AdRequest.Builder().build())
            }
            5 -> {
        // Here context is the AdView and extra the activity, the reverse of modes 3 and 4.
        val ad = surface as AdView

        val list = trailer as FilmesActivity
        ad.setVisibility(View.VISIBLE)
        val request = AdRequest.Builder().build()
        ad.loadAd(request)
        // Two native ads are preloaded, then the adapter is set to loading with lastId 10; the
        // else branch does the same for SeriesActivity.
        NativeAdPool.getInstance(list).preload(2)
        val adapter = list.adapter
        adapter.loading = true
        adapter.lastId = 10
            }
            6 -> {
        val host = surface as InicioActivity

        // The callback receives false so the caller continues as a non-premium user, after the
        // upgrade banner and button are made visible.
        val callback = trailer as (Boolean) -> Any?

        Log.e("PremiumCheck", "Erro ao buscar status premium: ", error)
        host.binding.upgradeBanner.setVisibility(View.VISIBLE)
        host.binding.upgradeButton.setVisibility(View.VISIBLE)
        callback.invoke(false)
            }
            7 -> {
        // On failure, the list held in context is handed with the activity to showFavorites.
        val activity = surface as ArrayList<*>

        val context = trailer as MinhaListaActivity

        Log.e("MinhaListaActivityLog","Erro ao carregar favoritos do Firestore (data.favoritos)",error)
        MinhaListaActivity.showFavorites(activity,context)
            }
            8 -> {
        val view = surface as MyOrdersActivity

        val callback = trailer as (Boolean) -> Any?

        Log.e("MyOrdersActivity", "Erro ao impulsionar", error)
        val root = view.recycler
        // Duration 0 is Snackbar.LENGTH_LONG; the callback then gets false.
        Snackbar
            .make(root, "Erro ao impulsionar", 0)
            .show()
        callback.invoke(false)
            }
            9 -> {
        val host = surface as PlayerChannelActivity

        val next = trailer as WatchTicker

        // The referral check counts as done and no longer pending before next runs, so the ticker
        // does not wait on it; mode 10 does the same for PlayerExoActivity.
        Log.w(host.logTag, "[watch] referral check failed", error)
        host.referralChecked = true
        host.referralPending = false
        next.invoke()
            }
            10 -> {
        val host = surface as PlayerExoActivity

        val next = trailer as WatchTickerFunction

        Log.w(host.logTag, "[watch] referral check failed", error)
        host.referralChecked = true
        host.referralPending = false
        next.invoke()
            }
            11 -> {
        val name = surface as TextView

        val email = trailer as TextView
        name.text = "Erro ao carregar perfil."
        email.text = ""
            }
            else -> {
        val ad = surface as AdView

        val series = trailer as SeriesActivity
        ad.setVisibility(View.VISIBLE)
        val request = AdRequest.Builder().build()
        ad.loadAd(request)
        NativeAdPool.getInstance(series).preload(2)
        val adapter = series.adapter
        adapter.loading = true
        adapter.lastId = 10
            }
        }
    }
}
