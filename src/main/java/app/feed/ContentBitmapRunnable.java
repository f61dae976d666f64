/*
 * Applies a loaded poster on the UI thread while guarding against recycled holders. The bitmap is
 * set only when the holder's tmdbId still equals the item's. A null bitmap leaves the current
 * image untouched.
 */
package app.feed;

import android.graphics.Bitmap;

import com.jalritra.plus.model.ContentItem;

/** Sets the poster bitmap only if the holder still shows the same item. */
public final class ContentBitmapRunnable implements Runnable {
    public final int kind;
    public final PosterHolder holder;
    public final ContentItem item;
    public final Bitmap bitmap;
    public ContentBitmapRunnable(PosterHolder holder, ContentItem item, Bitmap bitmap, int kind) { this.kind = kind; this.holder = holder; this.item = item; this.bitmap = bitmap; }
    @Override
    public void run() {
        switch (kind) {
            // Suppose a holder is rebound from id 10 to id 20 before the load for 10 finishes.
            // Then 20 != 10, and the stale poster is dropped.
            case 0: { PosterHolder h = this.holder; if (h.tmdbId == item.getTmdbId()) { Bitmap bitmap = this.bitmap; if (bitmap != null) { h.poster.setImageBitmap(bitmap); } } break; }
            default: { PosterHolder h = this.holder; if (h.tmdbId == item.getTmdbId()) { Bitmap bitmap = this.bitmap; if (bitmap != null) { h.poster.setImageBitmap(bitmap); } } break; }
        }
    }
}
