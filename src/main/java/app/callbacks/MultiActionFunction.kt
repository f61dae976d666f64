/*
 * One Function0 whose caseId picks an action and decides how the four untyped slots are cast. The
 * secondary constructors fix the slot layout for cases 1 to 3. Other cases rely on the caller
 * filling the primary constructor to match the casts. A slot holding the wrong type for its case
 * throws ClassCastException inside invoke, not at construction. Cases 0 to 2 and the fallback
 * return Unit, case 5 returns null, and cases 3 and 4 return whatever their static call returns.
 */
package app.callbacks

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.media3.ui.PlayerView
import androidx.work.impl.foreground.SystemForegroundService
import app.ads.Callback2
import app.ads.DispatchAction
import app.ads.DispatchAction2
import app.ads2.AdsManager
import app.ads2.Item
import app.ads2.LoadingDialog
import app.ads2.TokenManager
import com.jalritra.plus.CanaisActivity
import com.jalritra.plus.DetalhesCanaisActivity
import com.jalritra.plus.DetalhesFilmeActivity
import com.jalritra.plus.PlayerChannelActivity
import com.jalritra.plus.model.ChannelCategory
import com.jalritra.plus.tv.TvPlayerActivity
import com.jalritra.plus.tv.TvRowsFragment
import java.util.ArrayList
import java.util.UUID

/** Callback that runs one of several actions, chosen by [caseId]. */
class MultiActionFunction(val first: Any?, val third: Any?, val second: Any?, val fourth: Any?, val caseId: Int) : Function0<Any?> {

    /**
     * The primary parameters are ordered first, third, second, fourth. Here the activity becomes
     * first, the text third, the dialog second and the ref fourth, which is what case 2 casts.
     */
    constructor(c: DetalhesFilmeActivity, d1: LoadingDialog, b: String, e: kotlin.jvm.internal.Ref.ObjectRef<out com.jalritra.plus.model.ContentItem?>) : this(c, b, d1, e, 2)
    /**
     * The dialog lands in first, the text in third, the activity in second and the URL list in
     * fourth, matching the casts in case 1.
     */
    constructor(c: LoadingDialog, d1: DetalhesCanaisActivity, e: ArrayList<String>, b: String) : this(c, b, d1, e, 1)
    /**
     * The activity lands in first, b in third and d1 in second. Case 3 then calls
     * resolveSignedUrl(b, d1, activity, view), keeping the constructor's argument order.
     */
    constructor(b: String, d1: String, c: TvPlayerActivity, e: PlayerView) : this(c, b, d1, e, 3)

    override fun invoke(): Any? = when (caseId) {
        0 -> {
            val canais = first as CanaisActivity
            val firstText = third as String
            val secondText = second as String
            val category = fourth as ChannelCategory
            val initFlag = CanaisActivity.initFlag
            // The dialog can be cancelled without a choice. Its two buttons get
            // AdultToggleListener instances that differ only in the final code, 0 or 1.
            val builder = com.google.android.material.dialog.MaterialAlertDialogBuilder(canais, 0).setTitle("Ativar conte\u00fado adulto")
            builder.setMessage("Onde voc\u00ea deseja liberar o conte\u00fado adulto?")
            val activity = canais
            builder.setPositiveButton("Apenas neste celular", AdultToggleListener(firstText, canais, secondText, category, activity, 0))
            builder.setNegativeButton("No celular e na TV", AdultToggleListener(firstText, canais, secondText, category, activity, 1))
            builder.setCancelable(true)
            builder.show()
            Unit
        }
        1 -> {
            val dialog = first as LoadingDialog
            val detalhes = second as DetalhesCanaisActivity
            val urls = fourth as ArrayList<String>
            val url = third as String
            val initFlag = DetalhesCanaisActivity.initFlag
            try { dialog.dismiss2() } catch (_: Throwable) {}
            // A channel the admin set to play without ExoPlayer opens its link as a page.
            val intent = Intent(detalhes, if (detalhes.channel?.usarExoplayer == false) com.jalritra.plus.PlayerWebViewActivity::class.java else PlayerChannelActivity::class.java)
            intent.putStringArrayListExtra("STREAM_URLS", urls)
            // STREAM_URLS is always sent, but the single "url" extra is added only when the list
            // has at least one entry.
            if (urls.isNotEmpty()) {
                intent.putExtra("url", urls.first() as String)
            }
            intent.putExtra("IS_PREMIUM_USER", detalhes.isPremiumUser)
            val channel = detalhes.channel
            // A null channel is sent as not premium.
            intent.putExtra("CHANNEL_IS_PREMIUM", channel != null && channel.isPremium)
            detalhes.startActivity(intent)
            Log.d("DetalhesCanaisLog", "Abrindo player com URL: " + url + " (e enviando ${urls.size} URLs)")
            Unit
        }
        2 -> {
            val filme = first as DetalhesFilmeActivity
            val dialog = second as LoadingDialog
            val text = third as String
            val ref = fourth as kotlin.jvm.internal.Ref.ObjectRef<out com.jalritra.plus.model.ContentItem?>
            val initFlag = DetalhesFilmeActivity.initFlag
            // runOnUiThread runs the task at once when already on the UI thread, and otherwise
            // posts it there.
            filme.runOnUiThread(MovieDownloadTask(filme, dialog, text, ref))
            Unit
        }
        // The arguments are the text slots third and second, then the activity and the PlayerView.
        3 -> TvPlayerActivity.resolveSignedUrl(third as String, second as String, first as TvPlayerActivity, fourth as PlayerView)
        4 -> TvRowsFragment.startContinueWatchingPlayback(fourth as Intent, third as String, first as TvRowsFragment, second as Item)
        5 -> {
            val holder = first as androidx.work.impl.utils.WorkForegroundUpdater
            val id = third as UUID
            val info = second as androidx.work.ForegroundInfo
            val context = fourth as Context
            // WorkManager's own foreground move: the spec check, moving the WorkSpec into the
            // foreground processor and the ACTION_NOTIFY intent all run inside setForegroundAsync
            // (the updater's fields are not public).
            holder.setForegroundAsync(context, id, info)
            null
        }
        else -> {
            // Every caseId outside 0 to 5 lands here. The AdsManager for the activity comes from
            // the registry and is started with the tokens and action wrapped together, and with
            // onDone wrapped for completion.
            val activity = first as Activity
            val tokens = third as TokenManager
            val action = second as DispatchAction
            val onDone = fourth as Function0<*>
            val manager = AdsManager.registry.obtain(activity)
            manager.start(activity, DispatchAction2(15, tokens, action), Callback2(7, onDone))
            Unit
        }
    }
}
