/*
 * Turns an integer progress value into updates of the ForceUpdateActivity's progress bar and
 * status text. A negative value switches the bar to indeterminate with a connecting message, while
 * zero or more sets a determinate bar and shows the number as a percentage. Mode 0 also makes both
 * views visible first; any other mode only updates their contents. Each access to a view is
 * null-checked, so a missing view is skipped.
 */
package app.callbacks;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalritra.plus.ForceUpdateActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ForceUpdateProgressListener implements Function1<Object, Object> {
    public final int mode;
    public final ForceUpdateActivity activity;

    public ForceUpdateProgressListener(ForceUpdateActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    /**
     * The argument must be a non-null Integer; null throws on unboxing and any other type throws
     * ClassCastException.
     */
    @Override public Object invoke(Object p) {
        int mode = this.mode;
        int it = (Integer) p;
        switch (mode) {
            case 0: {
                ForceUpdateActivity activity = this.activity;
                ProgressBar progressBar = activity.progressBar;
                // Visibility is set before the value, so the views appear even when the bar ends
                // up indeterminate.
                if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
                TextView statusView = activity.statusView;
                if (statusView != null) statusView.setVisibility(View.VISIBLE);
                // Example: -1 gives an indeterminate bar with "Conectando..."; 42 sets the
                // progress to 42 and the text to "42%". Values above the bar's maximum are passed
                // unchanged to setProgress.
                if (it < 0) {
                    ProgressBar progressBar2 = activity.progressBar;
                    if (progressBar2 != null) progressBar2.setIndeterminate(true);
                    TextView statusView2 = activity.statusView;
                    if (statusView2 != null) statusView2.setText("Conectando...");
                } else {
                    ProgressBar progressBar3 = activity.progressBar;
                    if (progressBar3 != null) progressBar3.setIndeterminate(false);
                    ProgressBar progressBar4 = activity.progressBar;
                    if (progressBar4 != null) progressBar4.setProgress(it);
                    TextView statusView3 = activity.statusView;
                    if (statusView3 != null) statusView3.setText(it + "%");
                }
                return Unit.INSTANCE;
            }
            // Visibility is left alone here, so the views show only if something made them visible
            // earlier.
            default: {
                ForceUpdateActivity activity2 = this.activity;
                if (it < 0) {
                    ProgressBar progressBar5 = activity2.progressBar;
                    if (progressBar5 != null) progressBar5.setIndeterminate(true);
                    TextView statusView4 = activity2.statusView;
                    if (statusView4 != null) statusView4.setText("Conectando...");
                } else {
                    ProgressBar progressBar6 = activity2.progressBar;
                    if (progressBar6 != null) progressBar6.setIndeterminate(false);
                    ProgressBar progressBar7 = activity2.progressBar;
                    if (progressBar7 != null) progressBar7.setProgress(it);
                    TextView statusView5 = activity2.statusView;
                    if (statusView5 != null) statusView5.setText(it + "%");
                }
                return Unit.INSTANCE;
            }
        }
    }
}
