package app.feed;

import android.graphics.Bitmap;

import com.jalritra.app.R;

/** Shows the bitmap in the series poster, or the placeholder when there is none. */
public final class SetBitmapRunnable implements Runnable {
    public final int kind;
    public final Bitmap bitmap;
    public final SeriesViewHolder holder;
    public final int tmdbId;
    public SetBitmapRunnable(Bitmap bitmap, SeriesViewHolder holder, int tmdbId, int kind) { this.kind = kind; this.bitmap = bitmap; this.holder = holder; this.tmdbId = tmdbId; }
    @Override
    public void run() {
        // A holder rebound to another title since the load started keeps its own poster.
        if (holder.tmdbId != tmdbId) return;
        // Both kinds behave alike. A null bitmap gives the placeholder drawable.
        switch (kind) {
            case 0: { Bitmap bitmap = this.bitmap;  SeriesViewHolder holder = this.holder; 
                     if (bitmap != null) holder.posterImage.setImageBitmap(bitmap); else holder.posterImage.setImageResource(R.drawable.placeholder); break; }
            default: { Bitmap bitmap = this.bitmap;  SeriesViewHolder holder = this.holder; 
                     if (bitmap != null) holder.posterImage.setImageBitmap(bitmap); else holder.posterImage.setImageResource(R.drawable.placeholder); break; }
        }
    }
}
