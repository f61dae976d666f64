/*
 * Runs as a Kotlin no-argument callback for an ad that could not be shown. It dismisses the
 * loading dialog through dismiss2 and shows a short toast asking the user to try again.
 */
package app.callbacks;

import android.widget.Toast;

import com.jalritra.plus.DetalhesSeriesActivity;

import app.ads2.LoadingDialog;

public final class AdUnavailableTask implements kotlin.jvm.functions.Function0<kotlin.Unit> {
    public final int selector;
    public final LoadingDialog adController;
    public final DetalhesSeriesActivity activity;

    public AdUnavailableTask(final LoadingDialog adController, final DetalhesSeriesActivity activity, final int selector) {
        this.selector = selector;
        this.adController = adController;
        this.activity = activity;
    }

    @Override
    public final kotlin.Unit invoke() {
        // Every selector value takes the same two steps, so the value passed to the constructor
        // does not change the outcome.
        switch (this.selector) {
            default: {
                final kotlin.Unit a = kotlin.Unit.INSTANCE;
                this.adController.dismiss2();
                Toast.makeText(this.activity, "Anúncio indisponível. Tente novamente.", Toast.LENGTH_SHORT).show();
                break;
            }
            case 0: {
                final kotlin.Unit a2 = kotlin.Unit.INSTANCE;
                this.adController.dismiss2();
                Toast.makeText(this.activity, "Anúncio indisponível. Tente novamente.", Toast.LENGTH_SHORT).show();
                break;
            }
        }
        // Returns Unit so callers typed as Function0<Unit> get a value back.
        return kotlin.Unit.INSTANCE;
    }
}
