/*
 * Popup menu handler on the feed screen that opens a system content chooser for an image, a GIF or
 * a video. Images go through imagePickerLauncher and set imagePickKind. GIFs and videos share
 * mediaPickerLauncher and are told apart by mediaPickKind.
 */
package app.callbacks;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;

import androidx.activity.result.ActivityResultLauncher;

import com.jalritra.plus.FeedActivity;

public final class FeedMediaPickerMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final FeedActivity activity;

    public FeedMediaPickerMenuListener(FeedActivity feedActivity) {
        this.activity = feedActivity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        ActivityResultLauncher<Intent> activityResultLauncher = this.activity.mediaPickerLauncher;
        Intent intent;
        // Item ids 1, 2 and 3 map to image, GIF and video. Any other id does nothing but still
        // returns true, so the click counts as handled.
        switch (menuItem.getItemId()) {
            case 1:
                intent = new Intent("android.intent.action.GET_CONTENT");
                intent.setType("image/*");
                this.activity.imagePickerLauncher.launch(Intent.createChooser(intent, "Escolher imagem"));
                // This kind is set just after launch, while GIF and video set theirs just before.
                // In each case it happens during this click, before the chooser returns.
                this.activity.imagePickKind = "image";
                return true;
            case 2:
                // Records which kind was requested, because the GIF and video paths share one
                // launcher.
                this.activity.mediaPickKind = "gif";
                intent = new Intent("android.intent.action.GET_CONTENT");
                intent.setType("image/gif");
                activityResultLauncher.launch(Intent.createChooser(intent, "Escolher GIF"));
                return true;
            case 3:
                this.activity.mediaPickKind = "video";
                intent = new Intent("android.intent.action.GET_CONTENT");
                intent.setType("video/*");
                activityResultLauncher.launch(Intent.createChooser(intent, "Escolher vídeo"));
                return true;
            default:
                return true;
        }
    }
}
