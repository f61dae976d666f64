/*
 * A Function1 that ignores its argument, passes Boolean.TRUE to a CallbackDispatcher, and returns
 * Unit. Both branches do the same, so the variant does not affect behavior.
 */
package app.callbacks;

import app.ads.CallbackDispatcher;

public final class VoidSignalCallback implements kotlin.jvm.functions.Function1 {

    public final int variant;
    public final CallbackDispatcher listener;

    public VoidSignalCallback(CallbackDispatcher callbackDispatcher, int variant) {
        this.variant = variant;
        this.listener = callbackDispatcher;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.variant) {
            case 0:
                // The incoming value is discarded, so any result, including null, becomes a true
                // signal.
                this.listener.invoke(Boolean.TRUE);
                return kotlin.Unit.INSTANCE;
            default:
                this.listener.invoke(Boolean.TRUE);
                return kotlin.Unit.INSTANCE;
        }
    }
}
