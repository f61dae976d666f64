/*
 * Click listener whose mode picks one of two actions on the admin codes screen. Mode 0 opens the
 * code dialog with a null argument, and every other mode goes back through the activity's
 * back-press dispatcher.
 */
package app.callbacks;

import android.view.View;

import com.jalritra.plus.AdminMasterCodesActivity;

/**
 * Click handler for AdminMasterCodesActivity.
 *
 * case 0: showCodeDialog(null)
 * default: dispatches a back press
 */
public final class AdminCodesClickListener implements View.OnClickListener {

    public final int mode;
    public final AdminMasterCodesActivity activity;

    public AdminCodesClickListener(AdminMasterCodesActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        AdminMasterCodesActivity activity = this.activity;
        switch (mode) {
            case 0:
                activity.showCodeDialog(null);
                break;
            default:
                // Going through the dispatcher runs any registered back callbacks before the
                // default back behaviour.
                activity.getOnBackPressedDispatcher().onBackPressed();
                break;
        }
    }
}
