/*
 * Handles taps on a comment row's controls, picked by the action number given at construction: 0
 * toggles the comment's like, 1 prepares the comment box for a reply, and any other value opens
 * the comment menu. Every branch works through the CommentsSheet the adapter exposes as actions,
 * using its repository, fields and view. Liking and replying send a signed-out user to
 * LoginActivity. The menu instead requires authorship or the sheet's canPost flag.
 */
package app.feed

import android.content.Intent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.PopupMenu
import android.widget.Toast
import app.callbacks.ResultCallback3
import com.google.firebase.auth.FirebaseAuth
import com.jalritra.app.R
import com.jalritra.plus.LoginActivity
import com.jalritra.plus.model.Comment

class CommentClickListener(private val adapter: CommentAdapter, private val comment: Comment, private val action: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            0 -> {
                val sheet: CommentsSheet = this.adapter.actions
                if (FirebaseAuth.getInstance().currentUser == null) {
                    sheet.startActivity(Intent(sheet.requireContext(), LoginActivity::class.java))
                } else {
                    // ResultCallback3 receives selector 2 with the sheet and the comment, and is
                    // handed the result of the like toggle.
                    sheet.repo.toggleCommentLike(sheet.postId, comment.id, ResultCallback3(2, sheet, comment))
                }
            }
            1 -> {
                val sheet2: CommentsSheet = this.adapter.actions
                if (FirebaseAuth.getInstance().currentUser == null) {
                    sheet2.startActivity(Intent(sheet2.requireContext(), LoginActivity::class.java))
                } else {
                    // A comment with a non-blank parentId passes that parent's id, otherwise its own id, so
                    // replying to a reply targets the same parent.
                    sheet2.userName = if (!comment.parentId.isNullOrBlank()) comment.parentId else comment.id
                    // An author named Ana gives the label "@Ana "; a blank name falls back to
                    // Usuário.
                    sheet2.userPhoto = if (comment.authorName.isBlank()) "Usuário" else comment.authorName
                    // getView is null while the sheet has no view, and then only the two fields
                    // above are set.
                    val root = sheet2.getView()
                    if (root != null) {
                        val edt = root.findViewById<EditText>(R.id.edtComment)
                        if (edt != null) {
                            val replyLabel = "@${sheet2.userPhoto} "
                            // An empty box gets the label, and text without this exact,
                            // case-sensitive prefix gets it prepended. Text already starting with
                            // it is left alone, so repeated taps do not stack labels.
                            if (edt.getText() == null || edt.getText().isBlank()) {
                                edt.setText(replyLabel)
                            } else if (!edt.getText().toString().startsWith(replyLabel, false)) {
                                edt.setText(replyLabel + edt.getText())
                            }
                            // Moves the cursor to the end so typing continues after the label.
                            edt.setSelection(if (edt.getText() != null) edt.getText().length else 0)
                            edt.setHint(sheet2.getString(R.string.hint_reply_to, sheet2.userPhoto))
                            edt.requestFocus()
                            val imm = sheet2.getContext()?.getSystemService("input_method") as? InputMethodManager
                            // Flag 1 is SHOW_IMPLICIT; the keyboard request is skipped when there
                            // is no context or manager.
                            imm?.showSoftInput(edt, 1)
                        }
                    }
                }
            }
            else -> {
                val sheet3: CommentsSheet = this.adapter.actions
                val currentUser = FirebaseAuth.getInstance().currentUser
                val currentUid = currentUser?.uid
                // A signed-out user never counts as author, so only canPost can grant access.
                val isOwnComment = currentUid != null && currentUid == comment.authorId
                val canMod = isOwnComment || sheet3.canPost
                if (!canMod) {
                    Toast.makeText(sheet3.requireContext(), "Você não pode editar/excluir este comentário", Toast.LENGTH_SHORT).show()
                    return
                }
                val popup = PopupMenu(sheet3.requireContext(), v)
                popup.getMenuInflater().inflate(R.menu.menu_comment, popup.getMenu())
                // A user allowed only through canPost sees the menu without the edit entry.
                if (!isOwnComment) {
                    val editItem = popup.getMenu().findItem(R.id.action_edit_comment)
                    if (editItem != null) {
                        editItem.setVisible(false)
                    }
                }
                // CommentMenuListener gets both flags with the sheet and comment to act on the
                // chosen item.
                popup.setOnMenuItemClickListener(CommentMenuListener(isOwnComment, sheet3, comment, canMod))
                popup.show()
            }
        }
    }
}
