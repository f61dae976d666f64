/*
 * A Runnable holding one untyped target. When run, it casts the target to the type its kind
 * requires and calls a single-argument static method of one of seven classes with it.
 */
package com.jalritra.plus.tv;

import android.view.View;

public final class TvDispatchTask implements Runnable {
    public final int kind;
    public final Object target;

    public TvDispatchTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Target types by kind: 0 TvCanaisActivity, 1 TvFavoritosFragment, 2 TvFilmesActivity, 3 a
        // plain View, 4 a search grid ViewHolder, 5 TvSeriesActivity, and 6 or any other value
        // TvSplashActivity. A target that does not match its kind throws ClassCastException when
        // the task runs, not when it is built.
        switch (this.kind) {
            case 0:
                TvCanaisActivity.focusFirstChannel((TvCanaisActivity) this.target);
                break;
            case 1:
                TvFavoritosFragment.focusFirstItem((TvFavoritosFragment) this.target);
                break;
            case 2:
                TvFilmesActivity.focusFirstItem((TvFilmesActivity) this.target);
                break;
            case 3:
                TvHomeActivity.requestFocusView((View) this.target);
                break;
            case 4:
                TvSearchGridAdapter.resetPosterImage((TvSearchGridAdapter.ViewHolder) this.target);
                break;
            case 5:
                TvSeriesActivity.focusFirstCard((TvSeriesActivity) this.target);
                break;
            default:
                TvSplashActivity.navigateHome((TvSplashActivity) this.target);
                break;
        }
    }
}
