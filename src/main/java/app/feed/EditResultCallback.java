/*
 * Receives the outcome of a comment edit or delete as (success, message). On failure only, it
 * shows the message, or a per-kind default text when the message is null. The comments list is
 * reloaded in every case.
 */
package app.feed;

import android.widget.Toast;

/** Result of editing (kind=0) or deleting a comment: shows a failure toast if needed and reloads the comments. */
public final class EditResultCallback implements kotlin.jvm.functions.Function2 {
    public final int kind;
    public final CommentsSheet holder;
    public EditResultCallback(CommentsSheet holder, int kind) { this.kind = kind; this.holder = holder; }
    @Override
    public Object invoke(Object successArg, Object msgArg) {
        boolean success = (Boolean) successArg;
        String msg = (String) msgArg;
        // kind 0 uses the edit failure text; any other kind uses the delete text.
        switch (kind) {
            case 0: { CommentsSheet holder = this.holder; 
                     if (!success) Toast.makeText(holder.requireContext(), msg != null ? msg : "Falha ao editar", Toast.LENGTH_SHORT).show();
                     holder.loadComments(); break; }
            default: { CommentsSheet holder = this.holder; 
                     if (!success) Toast.makeText(holder.requireContext(), msg != null ? msg : "Falha ao excluir", Toast.LENGTH_SHORT).show();
                     holder.loadComments(); break; }
        }
        return kotlin.Unit.INSTANCE;
    }
}
