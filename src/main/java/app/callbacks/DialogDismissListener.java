/*
 * Click listener that dismisses the AlertDialog given to its constructor. Every index value,
 * including those outside 0 to 4, takes the same dismiss call, so the stored index has no effect
 * on behaviour.
 */
package app.callbacks;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DialogDismissListener implements View.OnClickListener {
    public final int index;
    public final AlertDialog dialog;

    public DialogDismissListener(AlertDialog dialog, int index) {
        this.index = index;
        this.dialog = dialog;
    }

    @Override public void onClick(View view) {
        int i = this.index;
        AlertDialog dialog = this.dialog;
        switch (i) {
            case 0: dialog.dismiss(); return;
            case 1: dialog.dismiss(); return;
            case 2: dialog.dismiss(); return;
            case 3: dialog.dismiss(); return;
            case 4: dialog.dismiss(); return;
            default: dialog.dismiss(); return;
        }
    }
}
