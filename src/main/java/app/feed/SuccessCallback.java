package app.feed;

import app.callback.CallbackDispatcher;
import app.callbacks.ResultHandler3;

import com.google.android.gms.tasks.OnSuccessListener;
import com.jalritra.plus.repository.ActionListener;

/** Success listener that forwards the result to a single-argument callback; kind selects the callback type. */
public final class SuccessCallback implements OnSuccessListener {
    public final int kind;
    public final kotlin.jvm.functions.Function1 callback;
    public SuccessCallback(kotlin.jvm.functions.Function1 callback, int kind) { this.kind = kind; this.callback = callback; }
    @Override
    public void onSuccess(Object data) {
        // kind fixes the callback type: 0 and 2 expect CallbackDispatcher, 1 and 4 ActionListener,
        // and 3 ResultHandler3. Any other kind, negative ones included, just forwards to the callback. A mismatch
        // throws ClassCastException.
        switch (kind) {
            case 0: { CallbackDispatcher dispatcher = (CallbackDispatcher) callback;  dispatcher.invoke(data); break; }
            case 1: { ActionListener listener = (ActionListener) callback;  listener.invoke(data); break; }
            case 2: { CallbackDispatcher dispatcher = (CallbackDispatcher) callback;  dispatcher.invoke(data); break; }
            case 3: { ResultHandler3 resultHandler3 = (ResultHandler3) callback;  resultHandler3.invoke(data); break; }
            case 4: { ActionListener listener = (ActionListener) callback;  listener.invoke(data); break; }
            case 5: { kotlin.jvm.functions.Function1 credentialCallback = callback; 
                     credentialCallback.invoke(data); break; }
            case 6: { kotlin.jvm.functions.Function1 credentialCallback = callback; 
                     credentialCallback.invoke(data); break; }
            case 7: { kotlin.jvm.functions.Function1 credentialCallback = callback; 
                     credentialCallback.invoke(data); break; }
            default: { kotlin.jvm.functions.Function1 credentialCallback = callback; 
                     credentialCallback.invoke(data); break; }
        }
    }
}
