package app.callbacks;

/** Invokes the callback with true whatever the result. */
public final class TrueCallbackInvoker implements functions.Callback2 {

    public final int mode;
    public final app.ads.CallbackDispatcher callback;

    public TrueCallbackInvoker(app.ads.CallbackDispatcher callback, int mode) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object result) {
        int mode = this.mode;
        core.Unit unit = core.Unit.INSTANCE;
        app.ads.CallbackDispatcher callback = this.callback;
        ((Boolean) result).getClass();
        switch (mode) {
            case 0:
                callback.invoke(Boolean.TRUE);
                return unit;
            default:
                callback.invoke(Boolean.TRUE);
                return unit;
        }
    }
}
