/*
 * Handles clicks in a chat room's options dialog and in the delete confirmation that follows. In
 * mode 0 the clicked item index picks rename (0), change photo (1) or delete (2). Delete opens a
 * confirmation whose positive button is a new instance of this class in mode 1, and that instance
 * calls deleteRoom. Both modes dismiss the dialog that was clicked.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.widget.EditText;

import com.jalritra.plus.ChatListActivity;
import com.jalritra.plus.repository.ChatRoom;

import androidx.appcompat.app.AlertDialog.Builder;

public final class ChatRoomOptionsListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final ChatListActivity activity;
    public final ChatRoom room;

    public ChatRoomOptionsListener(ChatListActivity chatListActivity, ChatRoom chatRoom, int mode) {
        this.mode = mode;
        this.activity = chatListActivity;
        this.room = chatRoom;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.mode) {
            case 0:
                // An index outside 0 to 2 does nothing, but the dialog is still dismissed below.
                switch (i) {
                    case 0: {
                        EditText editText = new EditText(this.activity);
                        editText.setText(this.room.getTitle());
                        Builder builder = new Builder(this.activity, 0)
                                .setTitle("Renomear chat").setView(editText);
                        // Salvar hands the edit field, room and activity to DialogConfirmListener
                        // in mode 2. Cancelar has no listener, so it only closes the dialog.
                        builder.setPositiveButton("Salvar", new DialogConfirmListener(editText, 2, this.room, this.activity));
                        builder.setNegativeButton("Cancelar", null);
                        builder.show();
                        break;
                    }
                    case 1:
                        // Stores the room id on the activity before launching the picker, because
                        // the result arrives later in a separate callback that holds no room
                        // reference.
                        this.activity.pendingUid = this.room.getId();
                        this.activity.pickImageLauncher.launch("image/*");
                        break;
                    case 2: {
                        Builder builder = new Builder(this.activity, 0).setTitle("Excluir chat");
                        String message = "Tem certeza que deseja excluir o chat '" + this.room.getTitle()
                                + "'? Esta ação não pode ser desfeita.";
                        builder.setMessage(message);
                        // The confirm button reuses this class with mode 1, which reaches the
                        // default branch and deletes the room.
                        builder.setPositiveButton("Excluir", new ChatRoomOptionsListener(this.activity, this.room, 1));
                        builder.setNegativeButton("Cancelar", null);
                        builder.show();
                        break;
                    }
                }
                dialogInterface.dismiss();
                break;
            default:
                // The deletion outcome is reported to ChatRoomCallback in mode 3.
                this.activity.repository.deleteRoom(this.room.getId(), (kotlin.jvm.functions.Function1) new ChatRoomCallback(this.activity, 3));
                dialogInterface.dismiss();
                break;
        }
    }

}
