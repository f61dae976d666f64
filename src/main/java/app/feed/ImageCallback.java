package app.feed;

import android.graphics.Bitmap;

/** Receives a loaded bitmap and posts it to the movie holder's view. */
public final class ImageCallback implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final MovieViewHolder holder;
    public ImageCallback(MovieViewHolder holder, int kind) { this.kind = kind; this.holder = holder; }
    @Override
    public Object invoke(Object arg) {
        Bitmap bitmap = (Bitmap) arg;
        // Both kinds post through itemView so the poster is set on the view's thread; a null
        // bitmap is passed along.
        switch (kind) {
            case 0: holder.itemView.post(new ImageRunnable(bitmap, holder, 0)); break;
            default: holder.itemView.post(new ImageRunnable(bitmap, holder, 1)); break;
        }
        return kotlin.Unit.INSTANCE;
    }
}
