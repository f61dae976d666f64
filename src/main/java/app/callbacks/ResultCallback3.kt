package app.callbacks

import android.widget.Toast
import app.ads2.TokenManager
import app.feed.CommentsSheet
import com.jalritra.plus.FeedActivity
import com.jalritra.plus.model.Post

/**
 * Two-value results. Kind 0: (ok, liked) of a post like toggled from the feed; kind 2: (ok, liked)
 * of a comment like in the comments sheet; kind 3: (playflixSecret, channelToken) fetched by
 * TokenManager, stored before onSuccess runs.
 */
class ResultCallback3(val kind: Int, val owner: Any, val extra: Any?) : (Any?, Any?) -> Unit {
    override fun invoke(first: Any?, second: Any?) {
        when (kind) {
            0 -> {
                val activity = owner as FeedActivity
                val post = extra as Post
                val ok = first as Boolean
                val liked = second as Boolean?
                activity.runOnUiThread {
                    if (!ok || liked == null) {
                        Toast.makeText(activity, "Falha ao curtir", Toast.LENGTH_SHORT).show()
                        return@runOnUiThread
                    }
                    // The row is updated in place; the count never goes below zero.
                    val index = activity.posts.indexOfFirst { (it as? Post)?.id == post.id }
                    if (index >= 0) {
                        val current = activity.posts[index] as Post
                        if (current.likedByMe != liked) {
                            val count = (current.likesCount + if (liked) 1 else -1).coerceAtLeast(0)
                            activity.posts[index] = current.copy(likedByMe = liked, likesCount = count)
                            activity.feedAdapter.notifyItemChanged(index)
                        }
                    }
                }
            }
            2 -> {
                val sheet = owner as CommentsSheet
                val ok = first as Boolean
                val activity = sheet.activity ?: return
                activity.runOnUiThread {
                    if (ok) sheet.loadComments()
                    else Toast.makeText(activity, "Falha ao curtir comentário", Toast.LENGTH_SHORT).show()
                }
            }
            else -> {
                val manager = owner as TokenManager
                val onSuccess = extra as () -> Any?
                manager.getPrefs().edit()
                    .putString("playflix_secret", first as String)
                    .putString("channel_token", second as String)
                    .apply()
                onSuccess.invoke()
            }
        }
    }
}
