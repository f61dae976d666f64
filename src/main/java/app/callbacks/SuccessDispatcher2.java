/*
 * Adapts a Kotlin one-argument callback into a Play services OnSuccessListener, so that a task's
 * result reaches the callback. The kind given at construction names the class the stored target is
 * cast to before invoke is called with the result, and that cast is the only thing that differs
 * between branches. A kind that does not match the target's class makes onSuccess throw
 * ClassCastException, so the two constructor arguments must be chosen together.
 */
package app.callbacks;

import com.google.android.gms.tasks.OnSuccessListener;
import com.jalritra.plus.repository.RepositoryCallback;

public final class SuccessDispatcher2 implements OnSuccessListener {
    /**
     * Values 0 to 28 have their own branches; every other value, negatives included, uses the
     * ResultCallback2 branch.
     */
    public final int kind;
    /**
     * Held as a plain Function1; its concrete class is checked only when onSuccess casts it.
     */
    public final kotlin.jvm.functions.Function1 target;

    public SuccessDispatcher2(kotlin.jvm.functions.Function1 callback1, int kind) {
        this.kind = kind;
        this.target = callback1;
    }

    @Override
    public final void onSuccess(Object obj) {
        switch (this.kind) {
            // Kinds 0 and 4 expect a FavoriteToggleCallback.
            case 0:
                ((FavoriteToggleCallback) this.target).invoke(obj);
                return;
            // Kinds 1 to 3 expect a MovieDetailsCallback.
            case 1:
                ((MovieDetailsCallback) this.target).invoke(obj);
                return;
            case 2:
                ((MovieDetailsCallback) this.target).invoke(obj);
                return;
            case 3:
                ((MovieDetailsCallback) this.target).invoke(obj);
                return;
            case 4:
                ((FavoriteToggleCallback) this.target).invoke(obj);
                return;
            // Kinds 5 and 6 expect a VoidSignalCallback.
            case 5:
               ((VoidSignalCallback) this.target).invoke(obj);
                return;
            case 6:
                ((VoidSignalCallback) this.target).invoke(obj);
                return;
            // Kinds 7 to 9, 14, 15, 19 and 25 expect app.callback.CallbackDispatcher, a different
            // class from the app.ads one of the same simple name used by kinds 17 and 18.
            case 7:
                ((app.callback.CallbackDispatcher) this.target).invoke(obj);
                return;
            case 8:
                ((app.callback.CallbackDispatcher) this.target).invoke(obj);
                return;
            case 9:
                ((app.callback.CallbackDispatcher) this.target).invoke(obj);
                return;
            case 10:
                ((ResultForwarder) this.target).invoke(obj);
                return;
            case 11:
                ((RepositoryCallback) this.target).invoke(obj);
                return;
            case 12:
                ((app.series.SeriesCallback) this.target).invoke(obj);
                return;
            case 13:
                ((app.series.SeriesCallback) this.target).invoke(obj);
                return;
            case 14:
                ((app.callback.CallbackDispatcher) this.target).invoke(obj);
                return;
            case 15:
                ((app.callback.CallbackDispatcher) this.target).invoke(obj);
                return;
            case 16:
                ((ResultForwarder) this.target).invoke(obj);
                return;
            case 17:
                ((app.ads.CallbackDispatcher) this.target).invoke(obj);
                return;
            case 18:
                ((app.ads.CallbackDispatcher) this.target).invoke(obj);
                return;
            case 19:
                ((app.callback.CallbackDispatcher) this.target).invoke(obj);
                return;
            // Kinds 20 and 26 need only a Function1, so any one-argument callback fits.
            case 20:
                ((kotlin.jvm.functions.Function1) this.target).invoke(obj);
                return;
            case 21:
                ((ResultCallback2) this.target).invoke(obj);
                return;
            case 22:
               ((app.callback.SelectorFunction) this.target).invoke(obj);
                return;
            case 23:
                ((ResultCallback2) this.target).invoke(obj);
                return;
            case 24:
                ((ResultCallback2) this.target).invoke(obj);
                return;
            case 25:
                ((app.callback.CallbackDispatcher) this.target).invoke(obj);
                return;
            case 26:
                ((kotlin.jvm.functions.Function1) this.target).invoke(obj);
                return;
            case 27:
                ((OrderStatusUpdater) this.target).invoke(obj);
                return;
            case 28:
                ((ManageOrdersCallback) this.target).invoke(obj);
                return;




            // ResultCallback2 is also what kinds 21, 23 and 24 expect.
            default:
                 ((ResultCallback2) this.target).invoke(obj);
                return;
        }
    }
}
