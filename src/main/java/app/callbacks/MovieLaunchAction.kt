/*
 * Dismisses the loading dialog and starts the movie player through the supplied intent, after
 * adding the stream URL, content type and the movie's id, title and poster as extras.
 */
package app.callbacks

import android.content.Intent
import app.ads2.LoadingDialog
import com.jalritra.plus.DetalhesFilmeActivity
import com.jalritra.plus.model.ContentItem
import kotlin.jvm.internal.Ref

/**
 * The movie is held in a Ref.ObjectRef and read through element only at invoke time, so whatever
 * object is stored there then is the one passed on.
 */
class MovieLaunchAction(
    private val helper: LoadingDialog,
    private val intent: Intent,
    private val videoUrl: String,
    private val movieRef: Ref.ObjectRef<ContentItem>,
    private val context: DetalhesFilmeActivity,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        // Only kind 0 passes the base viewing link on to the player
        when (kind) {
            0 -> {
                // The dialog is dismissed before the activity starts, and the extras are added to
                // the given intent itself rather than a copy.
                helper.dismiss2()
                intent.putExtra("videoUrl", videoUrl)
                intent.putExtra("content_type", "movie")
                intent.putExtra("tmdbId", movieRef.element.tmdbId)
                intent.putExtra("title", movieRef.element.title)
                intent.putExtra("posterPath", movieRef.element.posterPath)
                intent.putExtra("baseViewingLink", movieRef.element.viewingLink)
                context.startActivity(intent)
            }
            else -> {
                helper.dismiss2()
                intent.putExtra("videoUrl", videoUrl)
                intent.putExtra("content_type", "movie")
                intent.putExtra("tmdbId", movieRef.element.tmdbId)
                intent.putExtra("title", movieRef.element.title)
                intent.putExtra("posterPath", movieRef.element.posterPath)
                context.startActivity(intent)
            }
        }
    }
}
