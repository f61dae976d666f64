package app.feed;

import android.graphics.Bitmap;

/** Receives a loaded bitmap and posts it to the series holder's view. */
public final class BitmapPostCallback implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final SeriesViewHolder holder;
    /** The title the holder showed when the load started; the poster is dropped if it shows another by then. */
    public final int tmdbId;
    public BitmapPostCallback(SeriesViewHolder holder, int kind) { this.kind = kind; this.holder = holder; this.tmdbId = holder.tmdbId; }
    @Override
    public Object invoke(Object arg) {
        Bitmap bitmap = (Bitmap) arg;
        // Posting through itemView runs the update on the view's thread. A null bitmap is passed
        // on and becomes the placeholder.
        switch (kind) {
            case 0: holder.itemView.post(new SetBitmapRunnable(bitmap, holder, tmdbId, 0)); break;
            default: holder.itemView.post(new SetBitmapRunnable(bitmap, holder, tmdbId, 1)); break;
        }
        return kotlin.Unit.INSTANCE;
    }
}
