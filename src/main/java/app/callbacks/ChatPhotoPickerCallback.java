/*
 * Receives picker results for the chat list screen. Mode 0 sets a picked image as the photo of the
 * room whose id is held in pendingUid. Any other mode just stores the result as pendingImageUri.
 */
package app.callbacks;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import com.jalritra.plus.ChatListActivity;

import kotlin.text.StringsKt;

public final class ChatPhotoPickerCallback implements ActivityResultCallback {
    public final int mode;
    public final ChatListActivity activity;

    public ChatPhotoPickerCallback(ChatListActivity chatListActivity, int mode) {
        this.mode = mode;
        this.activity = chatListActivity;
    }

    @Override
    public final void onActivityResult(Object result) {
        switch (this.mode) {
            case 0: {
                Uri uri = (Uri) result;
                ChatListActivity chatListActivity = this.activity;
                String uid = chatListActivity.pendingUid;
                // A cancelled pick (null uri) or a missing or blank pending id skips the upload
                // and clears pendingUid. On the upload path pendingUid is left set here, and the
                // outcome goes to ChatRoomCallback mode 1.
                if (uri != null && uid != null && !StringsKt.isBlank(uid)) {
                    chatListActivity.repository.setRoomPhoto(chatListActivity, uid, uri, (kotlin.jvm.functions.Function1) new ChatRoomCallback(chatListActivity, 1));
                } else {
                    chatListActivity.pendingUid = null;
                }
                return;
            }
            default:
                // The result is stored without a null check, so a cancelled pick overwrites any
                // earlier image with null.
                this.activity.pendingImageUri = (Uri) result;
                return;
        }
    }
}
