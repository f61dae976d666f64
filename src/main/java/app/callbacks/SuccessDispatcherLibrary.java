package app.callbacks;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.firestore.core.FirestoreClient;
import com.jalritra.plus.repository.ActionListener;
import com.jalritra.plus.repository.ChannelsRepository;
import com.jalritra.plus.repository.ChatDocumentCallback;
import com.jalritra.plus.repository.ChatReferenceCallback;
import com.jalritra.plus.repository.ChatRepository;
import app.ads.CallbackDispatcher;
import app.callback.RegistrationCallback;

import java.util.Map;

/**
 * One OnSuccessListener that routes a Task result to one of many wrapped listeners. The variant
 * decides both the cast applied to the listener and the call that receives the result.
 */
public final class SuccessDispatcherLibrary implements OnSuccessListener {

    // Selects which wrapped listener receives the result
    public final int variant;
    /**
     * Typed as Object because the real type depends on the variant. Pairing a listener with the
     * wrong variant is not caught at construction. It fails with ClassCastException only when the
     * task succeeds.
     */
    public final Object listener;

    public SuccessDispatcherLibrary(Object obj, int variant) {
        this.variant = variant;
        this.listener = obj;
    }

    @Override
    public final void onSuccess(Object result) {
        Object listener = this.listener;
        // Several variants share the same cast and call: 0 and 10, 2 and 3, 6 to 8, 9 and 16, 11
        // and 12, 13 to 15, and 18 and 20. Callers pick these numbers, so renumbering a case
        // breaks every site that constructs it.
        switch (this.variant) {
            case 21:
                // Variant 21 requires the listener to be a TaskCompletionSource and the result to
                // be a Map.
                FirestoreClient.c((TaskCompletionSource) listener, (Map) result);
                return;
        }
    }
}
