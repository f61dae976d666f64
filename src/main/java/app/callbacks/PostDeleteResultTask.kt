package app.callbacks

import android.widget.Toast
import com.jalritra.plus.FeedActivity

/**
 * UI-thread result of deleting a feed post. Success reloads the feed; a failure shows the
 * repository's message.
 */
class PostDeleteResultTask(
    @JvmField val success: Boolean,
    @JvmField val activity: FeedActivity,
    @JvmField val message: String?,
) : Runnable {

    override fun run() {
        if (success) {
            Toast.makeText(activity, "Post excluído", Toast.LENGTH_SHORT).show()
            activity.refreshFeed()
        } else {
            Toast.makeText(activity, message ?: "Falha ao excluir post", Toast.LENGTH_SHORT).show()
        }
    }
}
