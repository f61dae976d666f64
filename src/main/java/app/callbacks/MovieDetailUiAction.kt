package app.callbacks

import android.util.Log
import app.ads2.LoadingDialog
import com.jalritra.plus.DetalhesFilmeActivity
import com.jalritra.plus.model.ContentItem
import kotlin.jvm.internal.Ref

/**
 * UI-thread step after a film's signed download URL arrived: closes the loading dialog and starts
 * the download of the film held by contentRef. Variant 1 (premium request) downloads directly,
 * variant 0 goes through startDownload.
 */
class MovieDetailUiAction(
    @JvmField val loadingDialog: LoadingDialog,
    @JvmField val activity: DetalhesFilmeActivity,
    @JvmField val contentRef: Ref.ObjectRef<*>,
    @JvmField val signedUrl: String,
    @JvmField val variant: Int,
) : Runnable {

    override fun run() {
        loadingDialog.dismiss2()
        Log.d("SignedUrlDebug", "Movie download: got signedUrl (variant=$variant)")
        val item = contentRef.element as ContentItem?
        when (variant) {
            1 -> activity.startDownloadDirect(item, signedUrl)
            else -> activity.startDownload(item, signedUrl)
        }
    }
}
