/*
 * Handles clicks on a row of the movie downloads list, choosing the action by kind. Kind 0 shows a
 * loading dialog and asks TokenManager for a signed URL to the movie's file. Kind 1 cancels the
 * item's WorkManager jobs, records it as canceled and reloads the list. Any other kind opens a
 * dialog offering share, save to gallery and delete.
 */
package app.download;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import app.ads2.LoadingDialog;
import app.ads2.TokenManager;

import app.callbacks.DismissDialogListener;
import app.callbacks.ResultCallback2;

import com.jalritra.plus.downloads.DownloadsActivity;

import androidx.appcompat.app.AlertDialog;

import androidx.work.WorkManager;

public final class DownloadItemClickListener implements View.OnClickListener {
    
    public final int kind;
    public final DownloadViewHolder holder;
    public final Item item;

    public DownloadItemClickListener(DownloadViewHolder holder, Item item, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {

        int kind = this.kind;
        DownloadViewHolder holder = this.holder;
        DownloadsActivity activity = null;
        Item item = this.item;

        switch (kind) {
            case 0:
                Context context0 = holder.itemView.getContext();
                // Kinds 0 and 1 need the hosting DownloadsActivity; in any other context the click
                // does nothing.
                if (context0 instanceof DownloadsActivity) activity = (DownloadsActivity)context0;
                if (activity == null) return;
                int defaultInt = DownloadsActivity.DEFAULT_INT;
                // The path is built from item.tmdbId; for example, tmdbId 550 gives
                // "/movie/550.mp4".
                String path = "/movie/" + item.tmdbId + ".mp4";
                LoadingDialog dialog = new LoadingDialog(activity);
                dialog.show("Carregando...");
                // DownloadsActivityAction kind 0 dismisses this dialog and shows a toast on the UI
                // thread; the same dialog and the item are also handed to ResultCallback2.
                TokenManager.helper.getInstance(activity).getSignedDownloadUrl(path, 
                        new DownloadsActivityAction(0, activity, dialog),
                        new ResultCallback2(activity, 23, dialog, item)
                );
                break;
            case 1:
                Context context1 = holder.itemView.getContext();
                if (context1 instanceof DownloadsActivity) activity = (DownloadsActivity)context1;
                if (activity == null) return;
                defaultInt = DownloadsActivity.DEFAULT_INT;
                // Cancels every WorkManager job that carries item.id as a tag.
                WorkManager.getInstance(activity).cancelAllWorkByTag(item.id);
                // Stores the status "canceled" for item.id and passes null for the other four
                // arguments.
                DownloadsRepository.INSTANCE.updateProgress(activity, item.id, "canceled", null, null, null, null);
                Toast.makeText(activity, "Download cancelado", Toast.LENGTH_SHORT).show();
                // Reloads the list so the row shows its new status.
                activity.reloadDownloads();
                break;
            default:
                Context context2 = holder.itemView.getContext();
                String[] options = new String[]{"Compartilhar", "Salvar na galeria", "Excluir"};
                // The title falls back to "Filme" when the item has none. Options listener kind 1
                // maps choice index 0, 1 and 2 to DownloadsActivity's share, save-to-gallery and
                // delete.
                new AlertDialog.Builder(context2)
                        .setTitle(item.title != null ? item.title : "Filme")
                        .setItems((CharSequence[])options, new DownloadOptionsDialogListener(context2, item, 1))
                        .setNegativeButton("Fechar", new DismissDialogListener(7))
                        .show();
        }

    }
   
}
