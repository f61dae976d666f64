/*
 * Finishes wiring the comment edit dialog once it is on screen, when its positive button can be
 * looked up. The button's enabled state is set from the current text. Its click handling is
 * replaced by a ClickHandler in mode 5, which gets the field, layout, sheet, comment and dialog.
 */
package app.feed;

import android.content.DialogInterface;
import android.text.Editable;
import android.view.View;

import app.callbacks.ClickHandler;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.jalritra.plus.model.Comment;

/** When the edit dialog shows, enables the save button only for non-blank text and wires its click. */
public final class CommentDialogShowListener implements DialogInterface.OnShowListener {
    public final AlertDialog dialog;
    public final TextInputEditText editText;
    public final TextInputLayout layout;
    public final CommentsSheet holder;
    public final Comment comment;
    public CommentDialogShowListener(AlertDialog dialog, TextInputEditText editText, TextInputLayout layout, CommentsSheet holder, Comment comment) { this.dialog = dialog; this.editText = editText; this.layout = layout; this.holder = holder; this.comment = comment; }
    @Override
    public void onShow(DialogInterface d) {
        AlertDialog dialog = this.dialog;
        // -1 is DialogInterface.BUTTON_POSITIVE: the Save button, which was created with a null
        // listener.
        View btnSave = dialog.getButton(-1);
        TextInputEditText editText = this.editText;
        Editable text = editText.getText();
        // Null or whitespace-only text disables Save, so "  " gives false. Setting the view's
        // click listener directly replaces the dialog's default dismiss-on-click handling.
        btnSave.setEnabled(!(text == null || kotlin.text.StringsKt.isBlank(text))); btnSave.setOnClickListener(new ClickHandler(editText, layout, holder, comment, dialog, 5));
    }
}
