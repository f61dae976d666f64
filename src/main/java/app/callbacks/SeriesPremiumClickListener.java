/*
 * Dialog button on the series details screen that opens PremiumActivity and then dismisses the
 * dialog. Both branches of the mode switch start the same activity, so the mode does not change
 * the behaviour.
 */
package app.callbacks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.jalritra.plus.DetalhesSeriesActivity;
import com.jalritra.plus.PremiumActivity;

public final class SeriesPremiumClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final DetalhesSeriesActivity activity;

    public SeriesPremiumClickListener(DetalhesSeriesActivity detalhesSeriesActivity, int mode) {
        this.mode = mode;
        this.activity = detalhesSeriesActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Context context = this.activity;
        switch (this.mode) {
            case 0:
                context.startActivity(new Intent(context, PremiumActivity.class));
                break;
            default:
                context.startActivity(new Intent(context, PremiumActivity.class));
                break;
        }
        // Dismissal comes after the switch, so it runs for every mode once the activity has been
        // started.
        dialogInterface.dismiss();
    }
}
