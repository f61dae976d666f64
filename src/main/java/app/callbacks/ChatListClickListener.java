/*
 * Builds and drives the "new chat" dialog. With a non-zero selector, a click opens a dialog
 * holding a title field, a tappable image preview and a hint. Tapping the preview reuses this
 * class with selector 0, which launches the activity's file picker for images. Creating the chat
 * is handed to DialogClickHandler along with the title field, and the activity's pendingImageUri
 * is reset each time the dialog opens.
 */
package app.callbacks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalritra.plus.ChatListActivity;

public final class ChatListClickListener implements View.OnClickListener {
    public final int selector;
    public final ChatListActivity activity;

    public ChatListClickListener(final ChatListActivity activity, final int selector) {
        this.selector = selector;
        this.activity = activity;
    }

    public final void onClick(final View view) {
        switch (this.selector) {
            default: {
                final ChatListActivity activity = this.activity;
                // Clears any image picked for an earlier dialog, so a new chat does not start with
                // a stale photo.
                activity.pendingImageUri = null;
                final LinearLayout linearLayout = new LinearLayout(activity);
                // The value 1 is LinearLayout.VERTICAL. The padding values are pixels, and -1 and
                // -2 are MATCH_PARENT and WRAP_CONTENT.
                linearLayout.setOrientation(1);
                linearLayout.setPadding(32, 16, 32, 0);
                linearLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
                final EditText editText = new EditText(activity);
                editText.setHint("Título do chat");
                final ImageView imageView = new ImageView(activity);
                // The preview spans the full width at a fixed height of 320 pixels and is cropped
                // to fill that box.
                imageView.setLayoutParams((ViewGroup.LayoutParams)new LinearLayout.LayoutParams(-1, 320));
                imageView.setImageResource(android.R.drawable.ic_menu_gallery);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setOnClickListener((View.OnClickListener)new ChatListClickListener(activity, 0));
                final TextView textView = new TextView(activity);
                textView.setText("Toque na imagem para escolher uma foto (opcional)");
                textView.setPadding(0, 8, 0, 8);
                linearLayout.addView((View)editText);
                linearLayout.addView((View)imageView);
                linearLayout.addView((View)textView);
                final com.google.android.material.dialog.MaterialAlertDialogBuilder builder = new com.google.android.material.dialog.MaterialAlertDialogBuilder(activity, 0).setTitle("Novo chat").setView(linearLayout);
                builder.setPositiveButton("Criar", new DialogClickHandler(2, editText, activity));
                builder.setNegativeButton("Cancelar", new DismissDialogListener(0));
                builder.show();
                break;
            }
            case 0: {
                this.activity.pickFileLauncher.launch("image/*");
                break;
            }
        }
    }
}
