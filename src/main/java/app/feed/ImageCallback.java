package app.feed;

import android.graphics.Bitmap;

/** Receives a loaded bitmap and posts it to the movie holder's view. */
public final class ImageCallback implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final MovieViewHolder holder;
    /** The title the holder showed when the load started; the poster is dropped if it shows another by then. */
    public final int tmdbId;
    public ImageCallback(MovieViewHolder holder, int kind) { this.kind = kind; this.holder = holder; this.tmdbId = holder.tmdbId; }
    @Override
    public Object invoke(Object arg) {
        Bitmap bitmap = (Bitmap) arg;
        // Both kinds post through itemView so the poster is set on the view's thread; a null
        // bitmap is passed along.
        switch (kind) {
            case 0: holder.itemView.post(new ImageRunnable(bitmap, holder, tmdbId, 0)); break;
            default: holder.itemView.post(new ImageRunnable(bitmap, holder, tmdbId, 1)); break;
        }
        return kotlin.Unit.INSTANCE;
    }
}
