/*
 * Function1 wrapper that forwards each call to the wrapped CallbackDispatcher. Both mode branches
 * behave the same.
 */
package app.callbacks;

/** Invokes the callback with true whatever the result. */
public final class TrueCallbackInvoker implements kotlin.jvm.functions.Function1<Object, Object> {

    public final int mode;
    public final app.ads.CallbackDispatcher callback;

    public TrueCallbackInvoker(app.ads.CallbackDispatcher callback, int mode) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override
    public final Object invoke(Object result) {
        int mode = this.mode;
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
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
