/*
 * A click listener holding one untyped target whose real type is fixed by kind. On click it passes
 * that target and the clicked view to the matching static handler.
 */
package com.jalritra.plus.tv;

import android.view.View;

public final class TvClickHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public TvClickHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // The target is cast to the type the kind implies: 0 an auth activity, 1 a player
        // activity, 2 a search activity, and any other value a search fragment. A mismatched
        // pairing throws ClassCastException on click, not at construction.
        switch (this.kind) {
            case 0:
                TvAuthActivity.onRegenerateClick((TvAuthActivity) this.target, view);
                break;
            case 1:
                TvPlayerActivity.onNextEpisodeClicked((TvPlayerActivity) this.target, view);
                break;
            case 2:
                TvSearchActivity.onSearchClicked((TvSearchActivity) this.target, view);
                break;
            default:
                TvSearchFragment.onSearchClicked((TvSearchFragment) this.target, view);
                break;
        }
    }
}
