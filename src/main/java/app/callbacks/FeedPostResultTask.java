/*
 * Runnable that reports the outcome of publishing a feed post (mode 0) or editing one (any other
 * mode). It re-enables the submit button in every case. On success it shows a toast, dismisses the
 * dialog, clears pending draft state on FeedActivity and reloads the feed. On failure it shows
 * errorMsg or a default message and leaves the dialog open.
 */
package app.callbacks;

import android.widget.Toast;

import com.google.android.material.button.MaterialButton;
import com.jalritra.plus.FeedActivity;

import androidx.appcompat.app.AlertDialog;

public final class FeedPostResultTask implements Runnable {
    public final int mode;
    public final MaterialButton button;
    public final boolean ok;
    public final FeedActivity activity;
    /**
     * Dismissed only on success; after a failure the dialog stays open with its content.
     */
    public final AlertDialog confirmLauncher;
    public final String errorMsg;

    public FeedPostResultTask(MaterialButton button, boolean ok, FeedActivity feedActivity, AlertDialog dialogHolder, String errorMsg, int mode) {
        this.mode = mode;
        this.button = button;
        this.ok = ok;
        this.activity = feedActivity;
        this.confirmLauncher = dialogHolder;
        this.errorMsg = errorMsg;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // Re-enabled first, so the button works again whatever the outcome.
                this.button.setEnabled(true);
                if (this.ok) {
                    Toast.makeText(this.activity, "Publicado", Toast.LENGTH_SHORT).show();
                    this.confirmLauncher.dismiss();
                    // A publish clears every pending attachment field, including GIF, video,
                    // thumbnail and link. An edit (the default branch) clears only pendingMedia,
                    // pendingMediaType and pendingImage and leaves the rest as they were.
                    this.activity.pendingMedia = null;
                    this.activity.pendingMediaType = null;
                    this.activity.pendingImage = null;
                    this.activity.imagePickKind = null;
                    this.activity.pendingGif = null;
                    this.activity.pendingVideo = null;
                    this.activity.pendingVideoThumb = null;
                    this.activity.pendingLink = null;
                    this.activity.reloadFeed();
                    break;
                }
                // A null errorMsg falls back to a fixed message for each mode, Falha ao publicar
                // here and Falha ao atualizar for edits.
                Toast.makeText(this.activity, this.errorMsg == null ? "Falha ao publicar" : this.errorMsg, Toast.LENGTH_SHORT).show();
                break;
            default:
                this.button.setEnabled(true);
                if (this.ok) {
                    Toast.makeText(this.activity, "Post atualizado", Toast.LENGTH_SHORT).show();
                    this.confirmLauncher.dismiss();
                    this.activity.pendingMedia = null;
                    this.activity.pendingMediaType = null;
                    this.activity.pendingImage = null;
                    this.activity.reloadFeed();
                    break;
                }
                Toast.makeText(this.activity, this.errorMsg == null ? "Falha ao atualizar" : this.errorMsg, Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
