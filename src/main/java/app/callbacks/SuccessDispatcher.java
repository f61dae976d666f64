/*
 * Adapts a Play Services Task success callback to one of many application callbacks kept in a
 * single Object field. The variant names the type the listener is cast to, and the raw result is
 * then passed on unchanged. Several variants cast straight to Function1, and others cast to
 * specific callback classes first. Variant 21 throws instead of forwarding. Callers must match
 * variant and listener type, because a mismatch surfaces as ClassCastException only when the task
 * succeeds, not at construction.
 */
package app.callbacks;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.jalritra.plus.repository.ActionListener;
import com.jalritra.plus.repository.ChatDocumentCallback;
import com.jalritra.plus.repository.ChatReferenceCallback;
import app.ads.CallbackDispatcher;

import java.util.Map;

public final class SuccessDispatcher implements OnSuccessListener {

    // Selects which wrapped listener receives the result
    public final int variant;
    /**
     * Untyped; its real type is set by the variant it is paired with.
     */
    public final Object listener;

    public SuccessDispatcher(Object listener, int variant) {
        this.variant = variant;
        this.listener = listener;
    }

    @Override
    public final void onSuccess(Object result) {
        Object listener = this.listener;
        switch (this.variant) {
            // Any value the Function1 returns is discarded.
            case 0:
                ((kotlin.jvm.functions.Function1) listener).invoke(result);
                return;
            case 1:
                ((ActivityCallback) listener).invoke(result);
                return;
            case 2:
                ((kotlin.jvm.functions.Function1) listener).invoke(result);
                return;
            case 3:
                ((kotlin.jvm.functions.Function1) listener).invoke(result);
                return;
            case 4:
                ((RepositoryCallback) listener).invoke(result);
                return;
            case 5:
                ((kotlin.jvm.functions.Function1) listener).invoke(result);
                return;
            // Variants 6, 7 and 8 behave the same, as do 11 and 12, 13 to 15, and 18 and 20; they
            // differ only in number.
            case 6:
                ((ReportsCallback) listener).invoke(result);
                return;
            case 7:
                ((ReportsCallback) listener).invoke(result);
                return;
            case 8:
                ((ReportsCallback) listener).invoke(result);
                return;
            case 9:
                ((CallbackDispatcher) listener).invoke(result);
                return;
            case 10:
                ((kotlin.jvm.functions.Function1) listener).invoke(result);
                return;
            case 11:
                ((UngroupedReportsLoader) listener).invoke(result);
                return;
            case 12:
                ((UngroupedReportsLoader) listener).invoke(result);
                return;
            case 13:
                ((AdminUpdateCallback) listener).invoke(result);
                return;
            case 14:
                ((AdminUpdateCallback) listener).invoke(result);
                return;
            case 15:
                ((AdminUpdateCallback) listener).invoke(result);
                return;
            case 16:
                ((CallbackDispatcher) listener).invoke(result);
                return;
            case 17:
                ((AdminTokenSuccessListener) listener).invoke(result);
                return;
            case 18:
                ((UserAdminResultCallback) listener).invoke(result);
                return;
            case 19:
                ((kotlin.jvm.functions.Function1) listener).invoke(result);
                return;
            case 20:
                ((UserAdminResultCallback) listener).invoke(result);
                return;
            // Any success routed here throws from onSuccess, so the result never reaches a
            // callback.
            case 21:
                // Variant 21 was a FirestoreClient step (TaskCompletionSource + Map): internal to the
                // Firestore SDK, which this build replaces with an in-memory stand-in.
                throw new UnsupportedOperationException("FirestoreClient step: not in the Firestore stand-in");
            // Cases 22, 23, 24, 26, 27 and 28 cast to a named class and then to Function1. The
            // listener must be that class and also implement Function1, or either cast throws
            // ClassCastException.
            case 22:
                // From here on, the raw result goes straight to the repository's callback.
                ((kotlin.jvm.functions.Function1) (CallbackDispatcher) listener).invoke(result);
                return;
            case 23:
                ((kotlin.jvm.functions.Function1) (ActionListener) listener).invoke(result);
                return;
            case 24:
                ((kotlin.jvm.functions.Function1) (ChatDocumentCallback) listener).invoke(result);
                return;
            case 25:
                ((kotlin.jvm.functions.Function1) listener).invoke(result);
                return;
            case 26:
                ((kotlin.jvm.functions.Function1) (ChatReferenceCallback) listener).invoke(result);
                return;
            case 27:
                ((kotlin.jvm.functions.Function1) (ResultForwarder) listener).invoke(result);
                return;
            case 28:
                ((kotlin.jvm.functions.Function1) (ChatDocumentCallback) listener).invoke(result);
                return;
            // Unknown variants are treated as a plain Function1.
            default:
                ((kotlin.jvm.functions.Function1) listener).invoke(result);
                return;
        }
    }
}
