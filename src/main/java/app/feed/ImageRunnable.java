package app.feed;

import android.graphics.Bitmap;

import com.jalritra.app.R;

/** Shows the bitmap in the movie poster, or the placeholder when there is none. */
public final class ImageRunnable implements Runnable {
    public final int kind;
    public final Bitmap bitmap;
    public final MovieViewHolder holder;
    public final int tmdbId;
    public ImageRunnable(Bitmap bitmap, MovieViewHolder holder, int tmdbId, int kind) { this.kind = kind; this.bitmap = bitmap; this.holder = holder; this.tmdbId = tmdbId; }
    @Override
    public void run() {
        // A holder rebound to another title since the load started keeps its own poster.
        if (holder.tmdbId != tmdbId) return;
        switch (kind) {
            case 0: { Bitmap bitmap = this.bitmap;  MovieViewHolder holder = this.holder; 
                     if (bitmap != null) holder.poster.setImageBitmap(bitmap); else holder.poster.setImageResource(R.drawable.placeholder); break; }
            default: { Bitmap bitmap = this.bitmap;  MovieViewHolder holder = this.holder; 
                     if (bitmap != null) holder.poster.setImageBitmap(bitmap); else holder.poster.setImageResource(R.drawable.placeholder); break; }
        }
    }
}
