package app.callbacks;

import android.content.DialogInterface;


/** Dialog cancel listener that does nothing. */
public final class UserAdminCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cancelling takes no action and leaves all state as it was.
    }
}
