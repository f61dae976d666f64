/*
 * Dialog button listener that forwards the click, with its dialog and button index, to a static
 * handler on the stored activity.
 */
package com.jalritra.plus.tv;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int selector;

    public final AppCompatActivity target;

    public DialogClickListener(AppCompatActivity target, int selector) {
        this.selector = selector;
        this.target = target;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // target is held as an AppCompatActivity and cast per branch. Selector 0 requires a
        // TvHomeActivity and any other value a TvPlayerActivity; a mismatch throws
        // ClassCastException only when the button is clicked.
        switch (selector) {
            case 0:
                TvHomeActivity.switchToMobileMode((TvHomeActivity) target, dialog, which);
                break;
            default:
                TvPlayerActivity.exitAfterError((TvPlayerActivity) target, dialog, which);
                break;
        }
    }
}
