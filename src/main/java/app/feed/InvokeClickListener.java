package app.feed;

import android.view.View;

/** Click listener that runs a no-argument callback; kind tells the call sites apart. */
public final class InvokeClickListener implements View.OnClickListener {
    public final int kind;
    public final kotlin.jvm.functions.Function0 target;
    public InvokeClickListener(int kind, kotlin.jvm.functions.Function0 target) { this.kind = kind; this.target = target; }
    @Override
    public void onClick(View v) {
        // Both branches call target.invoke(), so kind has no effect on what a click does.
        switch (kind) {
            case 0: target.invoke(); break;
            default: target.invoke(); break;
        }
    }
}
