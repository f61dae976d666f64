/*
 * Runnable that loads an image URL into an ImageView through one of four static loaders, so the
 * load can be queued and run later.
 */
package com.jalritra.plus.tv;

import android.widget.ImageView;

public final class ImageLoadTask implements Runnable {
    public final int selector;

    public final ImageView view;
    public final String url;

    public ImageLoadTask(ImageView view, String url, int selector) {
        this.selector = selector;
        this.view = view;
        this.url = url;
    }

    @Override
    public void run() {
        // Selector 0 uses the grid adapter loader, 1 the TMDB poster loader and 2 the movie
        // details poster loader. Any other value uses the series details loader. view and url are
        // passed on unchanged.
        switch (selector) {
            case 0:
                TvGridAdapter.loadPosterInto(view, url);
                break;
            case 1:
                TvMovieDetailsActivity.loadTmdbPoster(view, url);
                break;
            case 2:
                TvMovieDetailsActivity.loadPosterImage(view, url);
                break;
            default:
                TvSeriesDetailsActivity.loadPosterImage(view, url);
                break;
        }
    }
}
