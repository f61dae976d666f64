package app.callbacks

import android.content.Context
import app.ads2.LoadingDialog
import com.jalritra.plus.InicioActivity
import com.jalritra.plus.repository.VodRepository
import kotlin.jvm.internal.Ref

/**
 * The VOD source config is in the prefs (VodSourceConfig.ensureLoaded finished): kind 1 loads the
 * catalogue with a loading dialog and hands it to the home screen through ContentsLoadCallback.
 */
class VodLoadedCallback(
    val activity: InicioActivity,
    val flag: Ref.BooleanRef,
    val ref: Ref.ObjectRef<Any?>,
    val kind: Int
) : () -> Unit {
    override fun invoke() {
        if (activity.isFinishing || activity.isDestroyed) return
        val dialog = LoadingDialog(activity)
        dialog.show("Carregando...")
        // Kept on the activity so DelayedRunnable can close it if the source is slow.
        activity.loadingDialog = dialog
        val preferences = activity.getSharedPreferences("MegaPlay_prefs", Context.MODE_PRIVATE)
        VodRepository.getContents(activity, ContentsLoadCallback(activity, dialog, preferences, flag, ref, 0))
    }
}
