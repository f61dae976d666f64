package app.callbacks

import android.util.Log
import com.jalritra.plus.DetalhesFilmeActivity
import com.jalritra.plus.model.ContentItem
import app.ads2.LoadingDialog
import kotlin.jvm.internal.Ref

/**
 * Runnable that closes the loading dialog and continues the movie download with the
 * signed URL, or with an empty URL when the request failed
 */
class MovieDownloadTask : Runnable {
    /**
     * Mode 2 is the failure case. Modes 0 and 1 behave the same.
     */
    val mode: Int
    val progressDialog: LoadingDialog
    /**
     * In modes 0 and 1 path is the signed URL. In mode 2 it is the requested path and is only
     * logged.
     */
    val path: String
    val activity: DetalhesFilmeActivity
    /**
     * element may be null and is passed to startDownload as it is.
     */
    val contentRef: Ref.ObjectRef<out ContentItem?>

    // Signed URL request failed for the given path
    constructor(
        activity: DetalhesFilmeActivity,
        progressBar: LoadingDialog,
        id: String,
        st: Ref.ObjectRef<out ContentItem?>
    ) {
        mode = 2
        this.progressDialog = progressBar
        this.path = id
        this.activity = activity
        this.contentRef = st
    }

    // Signed URL received
    constructor(
        progressBar: LoadingDialog,
        activity: DetalhesFilmeActivity,
        st: Ref.ObjectRef<out ContentItem?>,
        id: String,
        i: Int
    ) {
        // Any i other than 0 or 1 takes the failure branch and ignores path.
        mode = i
        this.progressDialog = progressBar
        this.activity = activity
        this.contentRef = st
        this.path = id
    }

    /**
     * Every branch dismisses the dialog before startDownload.
     */
    override fun run() {
        when (mode) {
            0 -> {
                // Stop progress UI
                progressDialog.dismiss2()
                // Proceed with download via signed URL
                activity.startDownload(contentRef.element, path)
            }
            1 -> {
                // Stop progress UI and proceed with download via signed URL
                progressDialog.dismiss2()
                activity.startDownload(contentRef.element, path)
            }
            else -> {
                // Stop progress UI and proceed without a signed URL
                progressDialog.dismiss2()
                Log.w("SignedUrlDebug", "Movie download: signed URL request failed for path=${path}")
                // An empty URL tells startDownload that no signed URL was obtained.
                activity.startDownload(contentRef.element, "")
            }
        }
    }
}
