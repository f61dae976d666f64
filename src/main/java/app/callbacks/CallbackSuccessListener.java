/*
 * Adapts a Play services task success callback to a Kotlin one-argument function, so one class
 * serves many call sites that each pass their own function and a mode number. onSuccess forwards
 * the result object to the stored function. The mode only decides which concrete type the function
 * is cast to first. A function of the wrong type throws ClassCastException before it runs. Every
 * branch makes exactly one invoke call and returns.
 */
package app.callbacks;

import com.google.android.gms.tasks.OnSuccessListener;
import com.jalritra.plus.PlayerChannelActivity;
import com.jalritra.plus.PlayerExoActivity;

import java.lang.ref.WeakReference;

import app.ads.CallbackDispatcher;
import kotlin.jvm.functions.Function1;

public final class CallbackSuccessListener implements OnSuccessListener {
    /**
     * Chooses the cast in onSuccess. Values 0 to 28 have their own cases, and anything else falls
     * to the default, which invokes the function with no cast.
     */
    public final int mode;
    /**
     * Function that receives the task result. Its concrete class must match what the mode expects;
     * for example, mode 1 needs a ManageOrdersCallback and mode 5 a WorkDatabaseQuery.
     */
    public final Function1 callback;

    /**
     * Stores the function and the mode without checking them, so a mismatch between the two only
     * shows up when the task succeeds and the cast fails.
     */
    public CallbackSuccessListener(Function1 callback2, int mode) {
        this.mode = mode;
        this.callback = callback2;
    }

    @Override
    public final void onSuccess(Object obj) {
        switch (this.mode) {
            case 0: {
                ActivityCallback callback = (ActivityCallback) this.callback;
                callback.invoke(obj);
                return;
            }
            case 1: {
                ManageOrdersCallback callback = (ManageOrdersCallback) this.callback;
                callback.invoke(obj);
                return;
            }
            case 2: {
                // Modes 2, 11, 20, 21 and 22 all expect a CallbackDispatcher.
                CallbackDispatcher callback = (CallbackDispatcher) this.callback;
                callback.invoke(obj);
                return;
            }
            case 3: {
                // Modes 3, 4, 10, 14, 15, 16, 18, 23, 25, 27, 28 and the default need no cast, so
                // any Function1 works for them.
                Function1 callback = this.callback;
                callback.invoke(obj);
                return;
            }
            case 4: {
                Function1 callback = this.callback;
                callback.invoke(obj);
                return;
            }
            case 5: {
                WorkDatabaseQuery callback = (WorkDatabaseQuery) this.callback;
                callback.invoke(obj);
                return;
            }
            case 6: {
                MyOrdersActionCallback callback = (MyOrdersActionCallback) this.callback;
                callback.invoke(obj);
                return;
            }
            case 7: {
                ResultForwarder callback = (ResultForwarder) this.callback;
                callback.invoke(obj);
                return;
            }
            case 8: {
                PromoteOrderCallback callback = (PromoteOrderCallback) this.callback;
                callback.invoke(obj);
                return;
            }
            case 9: {
                OrderDeleteCallback callback = (OrderDeleteCallback) this.callback;
                callback.invoke(obj);
                return;
            }
            case 10: {
                Function1 callback = this.callback;
                callback.invoke(obj);
                return;
            }
            case 11: {
                CallbackDispatcher callback = (CallbackDispatcher) this.callback;
                callback.invoke(obj);
                return;
            }
            case 12: {
                NotificationTokenCallback callback = (NotificationTokenCallback) this.callback;
                // Only this mode also casts the result itself. A non-null result that is not a
                // QuerySnapshot throws ClassCastException here, before the callback runs.
                callback.invoke((com.google.firebase.firestore.QuerySnapshot) obj);
                return;
            }
            case 13: {
                // Modes 13 and 24 share MultiTaskCallback, and neither casts the result.
                MultiTaskCallback callback = (MultiTaskCallback) this.callback;
                callback.invoke(obj);
                return;
            }
            case 14: {
                Function1 callback = this.callback;
                callback.invoke(obj);
                return;
            }
            case 15: {
                Function1 callback = this.callback;
                callback.invoke(obj);
                return;
            }
            case 16: {
                Function1 callback = this.callback;
                callback.invoke(obj);
                return;
            }
            case 17: {
                // Modes 17 and 19 both expect a TokenResultHandler and behave the same.
                TokenResultHandler callback = (TokenResultHandler) this.callback;
                callback.invoke(obj);
                return;
            }
            case 18: {
                Function1 callback = this.callback;
                callback.invoke(obj);
                return;
            }
            case 19: {
                TokenResultHandler callback = (TokenResultHandler) this.callback;
                callback.invoke(obj);
                return;
            }
            case 20: {
                CallbackDispatcher callback = (CallbackDispatcher) this.callback;
                WeakReference reference = PlayerChannelActivity.currentActivityRef;
                callback.invoke(obj);
                return;
            }
            case 21: {
                CallbackDispatcher callback = (CallbackDispatcher) this.callback;
                WeakReference reference = PlayerExoActivity.currentActivityRef;
                callback.invoke(obj);
                return;
            }
            case 22: {
                CallbackDispatcher callback = (CallbackDispatcher) this.callback;
                callback.invoke(obj);
                return;
            }
            case 23: {
                Function1 callback = this.callback;
                callback.invoke(obj);
                return;
            }
            case 24: {
                MultiTaskCallback callback = (MultiTaskCallback) this.callback;
                callback.invoke(obj);
                return;
            }
            case 25: {
                Function1 callback = this.callback;
                callback.invoke(obj);
                return;
            }
            case 26: {
                // Mode 26 is the only mode that expects a ChannelOrProfileCallback.
                ChannelOrProfileCallback callback = (ChannelOrProfileCallback) this.callback;
                callback.invoke(obj);
                return;
            }
            case 27: {
                Function1 callback = this.callback;
                callback.invoke(obj);
                return;
            }
            case 28: {
                Function1 callback = this.callback;
                callback.invoke(obj);
                return;
            }
            default: {
                Function1 callback = this.callback;
                callback.invoke(obj);
                return;
            }
        }
    }
}
