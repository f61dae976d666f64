/*
 * Handles taps on a feed post's controls, picked by the action number given at construction: 0
 * toggles the like, 1 opens the comments sheet, and any other value opens the post menu. Liking
 * and the menu send a signed-out user to LoginActivity first, while comments open without that
 * check. Each case reaches the hosting FeedActivity through the adapter.
 */
package app.feed

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.PopupMenu
import app.callbacks.PostMenuListener
import app.callbacks.ResultCallback3
import com.google.firebase.auth.FirebaseAuth
import com.jalritra.app.R
import com.jalritra.plus.FeedActivity
import com.jalritra.plus.LoginActivity
import com.jalritra.plus.model.Post

class PostClickListener(private val adapter: PostAdapter, private val post: Post, private val action: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            0 -> {
                val activity: FeedActivity = this.adapter.activity
                if (FirebaseAuth.getInstance().currentUser == null) {
                    activity.startActivity(Intent(activity, LoginActivity::class.java))
                } else {
                    // ResultCallback3 receives selector 0 with the activity and post, and is
                    // handed the result of the like toggle.
                    activity.repo.toggleLike(post.id, ResultCallback3(0, activity, post))
                }
            }
            1 -> {
                val activity2: FeedActivity = this.adapter.activity
                val id = post.id
                val sheet = CommentsSheet()
                val args = Bundle()
                // The id is attached as an argument before show, so the sheet has it when created;
                // fragment arguments also survive recreation.
                args.putString("post_id", id)
                sheet.setArguments(args)
                // The fragment tag is this literal text, not an interpolated id
                sheet.show(activity2.getSupportFragmentManager(), "comments_\${post.id}")
            }
            else -> {
                val activity3: FeedActivity = this.adapter.activity
                if (FirebaseAuth.getInstance().currentUser == null) {
                    activity3.startActivity(Intent(activity3, LoginActivity::class.java))
                    return
                }
                val popup = PopupMenu(activity3, v)
                // Any signed-in user gets this menu; PostMenuListener receives the activity and
                // post to act on the chosen item.
                popup.getMenuInflater().inflate(R.menu.menu_post_admin, popup.getMenu())
                popup.setOnMenuItemClickListener(PostMenuListener(activity3, post))
                popup.show()
            }
        }
    }
}
