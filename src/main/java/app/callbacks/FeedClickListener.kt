/*
 * One click handler serves the feed screen's buttons, choosing by kind: open search, build the
 * new-post dialog, and, inside that dialog, pick a media type, choose content or a channel, or
 * launch an image picker. Kind 1 clears the draft fields kept on FeedActivity and stores the
 * dialog there. It then wires the dialog's buttons back to this class with kinds 2, 3 and 4, plus
 * dismiss and publish listeners. The draft therefore lives on the activity that all these handlers
 * share. Content and channel choices come back through the activity's request codes.
 */
package app.callbacks

import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.TextInputEditText
import com.jalritra.app.R
import com.jalritra.plus.CanaisActivity
import com.jalritra.plus.FeedActivity
import com.jalritra.plus.SearchActivity

class FeedClickListener(private val activity: FeedActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        val b = this.activity
        when (kind) {
            0 -> {
                b.startActivity(Intent(b, SearchActivity::class.java))
            }
            1 -> {
                // The root is null because the inflated view is handed to the dialog through
                // setView rather than attached to a parent here.
                val dialogView = b.layoutInflater.inflate(R.layout.layout_new_post, null)
                val preview = dialogView.findViewById<ImageView>(R.id.imagePreview)
                val caption = dialogView.findViewById<TextInputEditText>(R.id.editCaption)
                val btnSelectContent = dialogView.findViewById<MaterialButton>(R.id.btnSelectContent)
                val btnSelectChannel = dialogView.findViewById<MaterialButton>(R.id.btnSelectChannel)
                val btnAddMedia = dialogView.findViewById<MaterialButton>(R.id.btnAddMedia)
                val selection = dialogView.findViewById<TextView>(R.id.tvSelection)
                val btnCancel = dialogView.findViewById<MaterialButton>(R.id.btnCancel)
                val btnPublish = dialogView.findViewById<MaterialButton>(R.id.btnPublish)
                val cbNotice = dialogView.findViewById<CheckBox>(R.id.cbNotice)

                // Reset the state of any previous post draft
                this.activity.imagePreview = preview
                this.activity.captionInput = caption
                this.activity.selectedContent = null
                this.activity.mediaType = null
                this.activity.selectedChannel = null
                this.activity.selectedContentId = null
                this.activity.selectedChannelId = null
                this.activity.selectedMediaUri = null
                preview.setImageDrawable(null)
                preview.visibility = View.GONE

                val dialog = androidx.appcompat.app.AlertDialog.Builder(this.activity)
                    .setTitle("Novo post")
                    .setView(dialogView)
                    .setCancelable(true)
                    .create()

                this.activity.dialog = dialog

                // Kind 2 anchors its popup to the view that was clicked, which here is
                // btnAddMedia.
                btnAddMedia.setOnClickListener(FeedClickListener(this.activity, 2))
                btnSelectContent.setOnClickListener(FeedClickListener(this.activity, 3))
                btnSelectChannel.setOnClickListener(FeedClickListener(this.activity, 4))
                btnCancel.setOnClickListener(DismissClickListener(this.activity, dialog, 0))
                btnPublish.setOnClickListener(ActionClickListener(this.activity, btnPublish, cbNotice, dialog, 0))

                dialog.show()
            }
            2 -> {
                val menu = PopupMenu(this.activity, view)
                // Item ids 1, 2 and 3 are what FeedMediaPickerMenuListener receives to tell image,
                // GIF and video apart; the order values fix the display order.
                menu.menu.add(0, 1, 0, "Imagem")
                menu.menu.add(0, 2, 1, "GIF")
                menu.menu.add(0, 3, 2, "Vídeo")
                menu.setOnMenuItemClickListener(FeedMediaPickerMenuListener(this.activity))
                menu.show()
            }
            3 -> {
                // Both selection intents set select_mode. The content one also sets select_type,
                // while the channel one goes to CanaisActivity and is told apart on return by
                // channelRequestCode.
                val it = Intent(this.activity, SearchActivity::class.java)
                    .putExtra("select_mode", true)
                    .putExtra("select_type", "content")
                this.activity.startActivityForResult(it, this.activity.contentRequestCode)
            }
            4 -> {
                val it = Intent(this.activity, CanaisActivity::class.java)
                    .putExtra("select_mode", true)
                this.activity.startActivityForResult(it, this.activity.channelRequestCode)
            }
            else -> {
                val getContentIntent = Intent(Intent.ACTION_GET_CONTENT).apply { type = "image/*" }
                this.activity.pickImageLauncher.launch(Intent.createChooser(getContentIntent, "Escolher nova imagem"))
                this.activity.mediaType = "image"
            }
        }
    }
}
