/*
 * An editor action listener for a search text field that forwards the text view, action id and key
 * event to the search activity or search fragment handler, chosen by kind.
 */
package com.jalritra.plus.tv;

import android.view.KeyEvent;
import android.widget.TextView;

public final class TvEditorActionListener implements TextView.OnEditorActionListener {
    public final int kind;
    public final Object target;

    public TvEditorActionListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.widget.TextView.OnEditorActionListener
    public final boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        // The handler's result is returned directly; true tells TextView the action was handled.
        // Kind 0 needs a TvSearchActivity target and any other kind a TvSearchFragment.
        switch (this.kind) {
            case 0:
                return TvSearchActivity.onEditorAction((TvSearchActivity) this.target, textView, i, keyEvent);
            default:
                return TvSearchFragment.onSearchEditorAction((TvSearchFragment) this.target, textView, i, keyEvent);
        }
    }
}
