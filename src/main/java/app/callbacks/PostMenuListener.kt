/*
 * Handles the overflow menu of one feed post, offering edit and delete. Edit inflates the new-post
 * layout again as an edit dialog and fills it from the post. Before wiring the buttons it stores
 * that dialog's preview, caption field and the dialog itself on FeedActivity and clears its
 * selectedMedia, so the shared feed listeners act on this dialog. Delete only asks for
 * confirmation and leaves the work to ConfirmDeleteListener.
 */
package app.callbacks

import android.view.MenuItem
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.PopupMenu
import com.bumptech.glide.Glide
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.jalritra.app.R
import com.jalritra.plus.FeedActivity
import com.jalritra.plus.model.Post
import androidx.appcompat.app.AlertDialog

class PostMenuListener(
    private val feed: FeedActivity,
    private val post: Post
) : PopupMenu.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Returning true marks the item as handled; any other item returns false, so the menu does
        // not treat it as consumed.
        return when (item.itemId) {
            R.id.action_edit -> {
                // The layout is inflated with no parent, so its root layout params are dropped;
                // the AlertDialog supplies the parent through setView.
                val dialogView = feed.layoutInflater.inflate(R.layout.layout_new_post, null)
                val imagePreview = dialogView.findViewById<ImageView>(R.id.imagePreview)
                val editCaption = dialogView.findViewById<TextInputEditText>(R.id.editCaption)
                val btnAddMedia = dialogView.findViewById<MaterialButton>(R.id.btnAddMedia)
                val btnCancel = dialogView.findViewById<MaterialButton>(R.id.btnCancel)
                val btnPublish = dialogView.findViewById<MaterialButton>(R.id.btnPublish)
                val cbNotice = dialogView.findViewById<CheckBox>(R.id.cbNotice)

                feed.imagePreview = imagePreview
                feed.captionInput = editCaption
                // Clearing the selection means the edit starts with no new media; the existing
                // image shows only through imageUrl below.
                feed.selectedMedia = null
                editCaption.setText(post.caption)
                // The safe call leaves the notice flag untouched when the layout has no cbNotice
                // view.
                cbNotice?.isChecked = post.isNotice

                // A null or blank imageUrl hides the preview and empties it; otherwise Glide loads
                // the image, using the placeholder both while loading and on error.
                if (!post.imageUrl.isNullOrBlank()) {
                    imagePreview.visibility = View.VISIBLE
                    Glide.with(feed)
                        .load(post.imageUrl)
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.placeholder)
                        .centerCrop()
                        .into(imagePreview)
                } else {
                    imagePreview.visibility = View.GONE
                    imagePreview.setImageDrawable(null)
                }

                val dialog = AlertDialog.Builder(feed)
                    .setTitle("Editar post")
                    .setView(dialogView)
                    .setCancelable(true)
                    .create()
                // Stored on the activity so the shared feed listeners can reach this dialog.
                feed.postDialog = dialog

                btnAddMedia.setOnClickListener(FeedClickListener(feed, 5))
                btnCancel.setOnClickListener(FeedDialogClickListener(feed, dialog, 1))
                btnPublish.setOnClickListener(PostPublishClickListener(feed, btnPublish, post, cbNotice, dialog, 1))
                dialog.show()
                true
            }
            R.id.action_delete -> {
                // "Cancelar" has no listener, so it only closes the confirmation; the post is
                // deleted only through "Excluir".
                AlertDialog.Builder(feed)
                    .setTitle("Excluir post")
                    .setMessage("Tem certeza que deseja excluir este post?")
                    .setPositiveButton("Excluir", ConfirmDeleteListener(5, post, feed))
                    .setNegativeButton("Cancelar", null)
                    .show()
                true
            }
            else -> false
        }
    }
}
