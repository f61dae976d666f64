package app.callbacks

import android.view.View
import android.widget.CheckBox
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.android.material.button.MaterialButton
import com.jalritra.plus.FeedActivity
import com.jalritra.plus.model.Post

/**
 * Publish button of the post form. Kind 0 creates a new post; any other kind saves the edit of
 * post. The button stays disabled while the request runs; the dialog closes and the feed reloads
 * on success.
 */
class PostPublishClickListener(
    val feed: FeedActivity,
    val button: MaterialButton,
    val post: Post?,
    val noticeBox: CheckBox?,
    val dialog: AlertDialog,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        val caption = feed.captionInput?.text?.toString()?.trim().orEmpty()
        val media = feed.selectedMedia
        if (caption.isEmpty() && media == null && (kind == 0 || post?.imageUrl.isNullOrBlank())) {
            Toast.makeText(feed, "Escreva algo ou escolha uma mídia", Toast.LENGTH_SHORT).show()
            return
        }
        button.isEnabled = false
        val onResult: (Boolean, String?) -> Unit = { ok, error ->
            button.isEnabled = true
            if (ok) {
                dialog.dismiss()
                feed.selectedMedia = null
                feed.reloadFeed()
            } else {
                Toast.makeText(feed, error ?: "Erro ao publicar", Toast.LENGTH_LONG).show()
            }
        }
        if (kind == 0 || post == null) {
            feed.repository.createPost(
                caption,
                media,
                isNotice = noticeBox?.isChecked == true,
                onResult = onResult
            )
        } else {
            feed.repository.updatePost(post.id, caption, media, post.imageUrl, noticeBox?.isChecked, onResult)
        }
    }
}
