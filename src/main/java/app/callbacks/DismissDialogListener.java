/*
 * Dialog button listener that simply dismisses its dialog for every selector except 5.
 */
package app.callbacks;

import android.content.DialogInterface;

import com.jalritra.plus.tv.TvHomeActivity;

public final class DismissDialogListener implements DialogInterface.OnClickListener {
    public final int selector;

    public DismissDialogListener(final int selector) {
        this.selector = selector;
    }

    public final void onClick(final DialogInterface dialogInterface, final int n) {
        switch (this.selector) {
            // Selectors outside 0 to 9, including negatives, land here and also dismiss.
            default: {
                dialogInterface.dismiss();
                break;
            }
            case 9: {
                dialogInterface.dismiss();
                break;
            }
            case 8: {
                dialogInterface.dismiss();
                break;
            }
            case 7: {
                dialogInterface.dismiss();
                break;
            }
            case 6: {
                dialogInterface.dismiss();
                break;
            }
            case 5: {
                // Selector 5 does not dismiss here. It passes the dialog and the clicked button or
                // item index to TvHomeActivity.handleDialogClick.
                TvHomeActivity.handleDialogClick(dialogInterface, n);
                break;
            }
            case 4: {
                dialogInterface.dismiss();
                break;
            }
            case 3: {
                dialogInterface.dismiss();
                break;
            }
            case 2: {
                dialogInterface.dismiss();
                break;
            }
            case 1: {
                dialogInterface.dismiss();
                break;
            }
            case 0: {
                dialogInterface.dismiss();
                break;
            }
        }
    }
}
