/*
 * A Runnable that reports a fixed number to the static UpdateInstaller.downloadListener, chosen by
 * variant. Variants 2 and 4 send 100, variant 5 sends 0, and variants 3 and 6 send -1. Variants 0,
 * 1, 7 and any other value do nothing. The listener is looked up when run executes, so one set or
 * cleared after construction is what counts.
 */
package app.callbacks;

import app.ads2.UpdateInstaller;

public final class StatusProgressRunnable implements Runnable {

    public final int variant;

    public StatusProgressRunnable(int variant) {
        this.variant = variant;
    }

    private final void doNothing() {
    }

    @Override
    public final void run() {
        kotlin.jvm.functions.Function1 listener;
        switch (this.variant) {
            case 0:
                return;
            case 1:
                // The empty task Crashlytics' worker runs in await(); nothing to do.
                return;
            case 2:
                // The static field is copied into a local once, so the null check and the call use
                // the same value even if the field changes between them.
                listener = UpdateInstaller.downloadListener;
                // With no listener registered, the value is dropped and nothing else happens.
                if (listener != null) {
                    listener.invoke(100);
                    return;
                }
                return;
            case 3:
                listener = UpdateInstaller.downloadListener;
                if (listener != null) {
                    listener.invoke(-1);
                    return;
                }
                return;
            case 4:
                listener = UpdateInstaller.downloadListener;
                if (listener != null) {
                    listener.invoke(100);
                    return;
                }
                return;
            case 5:
                listener = UpdateInstaller.downloadListener;
                if (listener != null) {
                    listener.invoke(0);
                    return;
                }
                return;
            case 6:
                listener = UpdateInstaller.downloadListener;
                if (listener != null) {
                    listener.invoke(-1);
                    return;
                }
                return;
            case 7:
                return;
            default:
                return;
        }
    }
}
