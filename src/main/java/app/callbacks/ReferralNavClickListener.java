/*
 * Click listener for the referral screen. Mode 0 performs a back press through the activity's
 * dispatcher, and every other mode opens the referral help screen with a plain explicit Intent.
 */
package app.callbacks;

import android.content.Intent;
import android.view.View;

import com.jalritra.plus.ReferralActivity;
import com.jalritra.plus.ReferralHelpActivity;

/**
 * Click handler for ReferralActivity.
 *
 * case 0: dispatch a back press
 * default: startActivity(ReferralHelpActivity)
 */
public final class ReferralNavClickListener implements View.OnClickListener {

    public final int mode;
    public final ReferralActivity activity;

    public ReferralNavClickListener(ReferralActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        ReferralActivity activity = this.activity;
        switch (mode) {
            case 0:
                // Using the dispatcher keeps any registered back callbacks in charge of what the
                // back press does.
                activity.getOnBackPressedDispatcher().onBackPressed();
                break;
            default:
                activity.startActivity(new Intent(activity, ReferralHelpActivity.class));
                break;
        }
    }
}
