/*
 * Receives results for the feed screen: selector 0 handles a post deletion outcome and any other
 * selector handles a loaded post list. Deletion results are handed to the UI thread through
 * PostDeleteResultTask. List results stop the refresh spinner, then either show the error or
 * replace the in-memory posts, refresh the adapter, save the cache and post a follow-up task to
 * the list view.
 */
package app.callbacks

import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jalritra.plus.FeedActivity
import com.jalritra.plus.model.Post
import com.jalritra.plus.repository.PostCache
import app.dispatch.DispatchRunnable

class FeedResultCallback(
    val activity: FeedActivity,
    val selector: Int,
) : Function2<Any?, Any?, Unit> {

    override fun invoke(posts: Any?, error: Any?) {
        when (selector) {
            0 -> {
                val success = posts as Boolean
                val message = error as String?
                activity.runOnUiThread(PostDeleteResultTask(success, activity, message))
            }
            else -> {
                // This branch touches views directly without switching threads, so it must be
                // invoked on the main thread.
                val postList = posts as List<Post>?
                val message = error as String?
                (activity.binding.fifth as SwipeRefreshLayout).isRefreshing = false
                // An error message wins: the existing posts and cache stay untouched even if a
                // list was also passed.
                if (message != null) {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
                } else {
                    // A null list with no error clears the feed and caches an empty list.
                    val loadedPosts = postList ?: emptyList()
                    val adapter = activity.postAdapter
                    activity.posts.clear()
                    activity.posts.addAll(loadedPosts)
                    adapter.notifyDataSetChanged()
                    // Salva a lista no cache
                    PostCache.save(activity, loadedPosts)
                    (activity.binding.third as RecyclerView).post(DispatchRunnable(activity, 11))
                }
            }
        }
    }
}
