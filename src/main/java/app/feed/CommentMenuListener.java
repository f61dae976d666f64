/*
 * Handles the two entries of a comment's popup menu. Edit, when allowed, inflates an edit layout
 * prefilled with the comment text and builds a Material dialog. CommentDialogShowListener gives
 * the Save button its behavior once the dialog shows, and EditCommentWatcher is attached to the
 * text field. Delete, when allowed, shows a confirmation dialog whose positive button runs
 * DialogClickHandler mode 15 on the sheet and comment. A refused action only shows a short toast.
 */
package app.feed;

import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import app.callbacks.DialogClickHandler;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jalritra.app.R;
import com.jalritra.plus.model.Comment;

/** Popup menu listener for a comment: opens the edit dialog or the delete confirmation. */
public final class CommentMenuListener implements PopupMenu.OnMenuItemClickListener {
    /**
     * Permission flags, fixed when the listener is built, that gate the edit and delete entries.
     */
    public final boolean showEdit;
    public final CommentsSheet holder;
    public final Comment comment;
    public final boolean showDelete;
    public CommentMenuListener(boolean showEdit, CommentsSheet holder, Comment comment, boolean showDelete) { this.showEdit = showEdit; this.holder = holder; this.comment = comment; this.showDelete = showDelete; }
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        CommentsSheet holder = this.holder;
        Comment comment = this.comment;
        if (id == R.id.action_edit_comment) {
            // Returning true even when the edit is refused marks the item as handled, so the click
            // does not fall through.
            if (!showEdit) {
                Toast.makeText(holder.requireContext(), "A\u00e7\u00e3o n\u00e3o permitida", Toast.LENGTH_SHORT).show();
                return true;
            }
            View dialogView = holder.getLayoutInflater().inflate(R.layout.dialog_edit_comment, null);
            TextInputLayout tilComment = dialogView.findViewById(R.id.tilComment);
            TextInputEditText edtCommentText = dialogView.findViewById(R.id.edtCommentText);

            edtCommentText.setText(comment.getText());
            // Puts the cursor at the end of the existing text, so a 12-character comment gives
            // selection 12. Null text gives 0.
            edtCommentText.setSelection(edtCommentText.getText() != null ? edtCommentText.getText().length() : 0);

            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(holder.requireContext(), 0)
                    .setTitle("Editar coment\u00e1rio")
                    .setView(dialogView);
            // A null listener still creates both buttons. Save's real click handling is attached
            // later by the show listener.
            builder.setPositiveButton("Salvar", null);
            builder.setNegativeButton("Cancelar", null);
            AlertDialog dialog = builder.create();
            TextInputLayout tilLayout = tilComment;
            TextInputEditText editText = edtCommentText;
            AlertDialog dialogHolder = dialog;

            // The show listener is registered before show() so that it fires for this display.
            dialogHolder.setOnShowListener(new CommentDialogShowListener(dialogHolder, editText, tilLayout, holder, comment));

            editText.addTextChangedListener(new EditCommentWatcher(tilLayout, dialogHolder));
            dialogHolder.show();

            return true;
        } else if (id == R.id.action_delete_comment) {
            // Same rule as edit: a refused delete still consumes the click.
            if (!showDelete) {
                Toast.makeText(holder.requireContext(), "A\u00e7\u00e3o n\u00e3o permitida", Toast.LENGTH_SHORT).show();
                return true;
            }
            View dialogView = holder.getLayoutInflater().inflate(R.layout.dialog_confirm_delete, null);
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(holder.requireContext(), 0)
                    .setView(dialogView);
            builder.setPositiveButton("Excluir", new DialogClickHandler(15, holder, comment));
            builder.setNegativeButton("Cancelar", null);
            builder.create()
                    .show();
            return true;
        }
        // Any other menu id is left unhandled for other listeners.
        return false;
    }
}
