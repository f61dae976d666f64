/*
 * Handles long presses on several kinds of list row, where kind decides both what first and second
 * must be cast to and what happens. Movie download rows (kind 0) and episode rows (kind 2) open
 * the share, save-to-gallery and delete dialog. A series group row (kind 1) asks before deleting
 * all of its episodes. Chat, media-list and continue-watching rows (kinds 3, 4 and higher) pass
 * their item to a callback held by the adapter. The return value tells Android whether the press
 * was consumed.
 */
package app.download;

import android.content.Context;
import android.view.View;

import app.ads2.Item;
import app.feed.ChatAdapter;
import app.feed.ContinueWatchingAdapter;

import app.callbacks.ChatRoomCallback;
import app.callbacks.DialogClickHandler;
import app.callbacks.DismissDialogListener;
import app.callbacks.HomeCallback;

import com.jalritra.plus.repository.ChatMessage;
import com.jalritra.plus.repository.ChatRoom;

import androidx.appcompat.app.AlertDialog;

import kotlin.jvm.functions.Function1;

public final class DownloadItemLongClickListener implements View.OnLongClickListener {
    
    public final int kind;
    public final Object first;
    public final Object second;

    public DownloadItemLongClickListener(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean onLongClick(View view) {

        // Holds the consumed flag: the dialog kinds always set true, and the callback kinds set
        // true only when a callback exists.
        Object retOr;
        
        switch (this.kind) {
            case 0:
                DownloadViewHolder holder0 = (DownloadViewHolder)this.first;
                app.download.Item item0 = (app.download.Item)this.second;
                Context context0 = holder0.itemView.getContext();
                String[] options0 = new String[]{"Compartilhar", "Salvar na galeria", "Excluir"};
                // DownloadOptionsDialogListener kind 0 acts only when the context is a
                // DownloadsActivity; the dialog still closes otherwise.
                new AlertDialog.Builder(context0)
                        .setTitle(item0.title != null ? item0.title : "Filme")
                        .setItems((CharSequence[])options0, 
                            new DownloadOptionsDialogListener(context0, item0, 0))
                        .setNegativeButton("Fechar", new DismissDialogListener(6))
                        .show();
                retOr = true;
                break;
            case 1:
                CountViewHolder holder1 = (CountViewHolder)this.first;
                SeriesGroup group1 = (SeriesGroup)this.second;
                Context context1 = holder1.itemView.getContext();
                // Deletion happens only on the positive button, through DialogClickHandler kind 14
                // with the group; Cancel only dismisses.
                new AlertDialog.Builder(context1)
                        .setTitle("Excluir downloads da série")
                        .setMessage("Deseja excluir todos os episódios baixados desta série?")
                        .setPositiveButton("Excluir", 
                            new DialogClickHandler(14, context1, group1))
                        .setNegativeButton("Cancelar", new DismissDialogListener(8))
                        .show();
                retOr = true;
                break;
            case 2:
                DownloadViewHolder2 holder2 = (DownloadViewHolder2)this.first;
                app.download.Item item2 = (app.download.Item)this.second;
                Context context2 = holder2.itemView.getContext();
                String[] options2 = new String[]{"Compartilhar", "Salvar na galeria", "Excluir"};
                // The title is taken from the row's displayed text, not the item. Listener kind 3
                // falls into the default branch, which acts only inside a
                // DownloadsSeriesDetailActivity.
                new AlertDialog.Builder(context2)
                        .setTitle(holder2.titleText.getText())
                        .setItems(
                            (CharSequence[])options2, 
                            new DownloadOptionsDialogListener(context2, item2, 3))
                        .setNegativeButton("Fechar", new DismissDialogListener(10))
                        .show();
                retOr = true;
                break;
            case 3:
                ChatAdapter adapter3 = (ChatAdapter)this.first;
                ChatMessage message3 = (ChatMessage)this.second;
                // With no listener set, the press is left unconsumed and returns false.
                Function1 cb3 = adapter3.listener;
                if (cb3 != null) cb3.invoke(message3);
                retOr = (adapter3.listener != null);
                break;
            case 4:
                MediaListAdapter adapter4 = (MediaListAdapter)this.first;
                ChatRoom room4 = (ChatRoom)this.second;
                // The adapter's items field is cast to ChatRoomCallback; a null value leaves the
                // press unconsumed.
                ChatRoomCallback cb4 = (ChatRoomCallback)adapter4.items;
                if (cb4 != null) cb4.invoke(room4);
                retOr = (cb4 != null);
                break;
            default:
                ContinueWatchingAdapter adapter5 = (ContinueWatchingAdapter)this.first;
                Item item5 = (Item)this.second;
                // Here Item is app.ads2.Item, unlike the app.download.Item used in kinds 0 and 2.
                HomeCallback cb5 = adapter5.contentRepository;
                if (cb5 != null) cb5.invoke(item5);
                retOr = (cb5 != null);
        }
        // Every branch stores a Boolean in retOr, so the cast succeeds and the value unboxes to
        // the boolean result.
        return Boolean.valueOf((boolean)retOr);

       
    }
   
}
