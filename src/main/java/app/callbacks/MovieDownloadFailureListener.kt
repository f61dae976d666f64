/*
 * Recovers from a failed task on the movie details screen by retrying through
 * DetalhesFilmeActivity. Mode 0 calls playMovie and mode 1 calls downloadMovie, each with false as
 * the last argument. Any other mode shows a loading dialog and asks TokenManager for a signed
 * download URL, passing MovieDetailsAction and SignedUrlCallback4, both in mode 1, as the
 * handlers.
 */
package app.callbacks

import android.util.Log
import app.ads2.LoadingDialog
import app.ads2.TokenManager
import com.google.android.gms.tasks.OnFailureListener
import com.jalritra.plus.DetalhesFilmeActivity

class MovieDownloadFailureListener(
    private val activity: DetalhesFilmeActivity,
    private val path: String,
    private val callback: kotlin.jvm.internal.Ref.ObjectRef<com.jalritra.plus.model.ContentItem>,
    private val mode: Int,
) : OnFailureListener {
    /**
     * This constructor takes the callback before the path and always selects mode 1, the
     * downloadMovie retry.
     */
    constructor(activity: DetalhesFilmeActivity, callback: kotlin.jvm.internal.Ref.ObjectRef<com.jalritra.plus.model.ContentItem>, path: String) :
        this(activity, path, callback, 1)

    /**
     * The suppression covers the cast of the callback reference to Ref.ObjectRef<Any?> for
     * SignedUrlCallback4. Because of generic erasure, this cast is not checked at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onFailure(exception: Exception) {
        when (mode) {
            0 -> {
                DetalhesFilmeActivity.playMovie(this.activity, this.path, this.callback,
                    false
                )
            }
            1 -> {
                DetalhesFilmeActivity.downloadMovie(this.activity, this.path, this.callback,
                    false
                )
            }
            else -> {
                val loadingDialog = LoadingDialog(this.activity)
                loadingDialog.show("Carregando...")
                Log.d("SignedUrlDebug", "Movie download (fail->fallback): requesting signed for path=$path")
                TokenManager.getInstance(this.activity).getSignedDownloadUrl(
                    this.path,
                    MovieDetailsAction(1, this.activity, loadingDialog, this.callback),
                    SignedUrlCallback4(
                        1,
                        this.activity,
                        loadingDialog,
                        this.callback as kotlin.jvm.internal.Ref.ObjectRef<Any?>
                    )
                )
            }
        }
    }
}
