/*
 * Carries a bitmap load result back to the UI thread. invoke posts a ContentBitmapRunnable onto
 * the poster holder's item view with the holder, the item the load was for, and the bitmap, then
 * returns Unit.
 */
package app.feed;

import android.graphics.Bitmap;

import com.jalritra.plus.model.ContentItem;

/** Receives a loaded bitmap and posts it to the poster holder's view for the given item. */
public final class ContentBitmapCallback implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final PosterHolder holder;
    public final ContentItem item;
    public ContentBitmapCallback(PosterHolder holder, ContentItem item, int kind) { this.kind = kind; this.holder = holder; this.item = item; }
    @Override
    public Object invoke(Object arg) {
        Bitmap bitmap = (Bitmap) arg;
        // Both kinds post the same work, with the kind passed through unchanged.
        switch (kind) {
            case 0: holder.itemView.post(new ContentBitmapRunnable(holder, item, bitmap, 0)); break;
            default: holder.itemView.post(new ContentBitmapRunnable(holder, item, bitmap, 1)); break;
        }
        return kotlin.Unit.INSTANCE;
    }
}
