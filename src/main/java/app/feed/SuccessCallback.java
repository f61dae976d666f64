package app.feed;

import androidx.credentials.playservices.HiddenActivity;

import app.callback.CallbackDispatcher;
import app.callbacks.ResultHandler3;

import com.google.android.gms.tasks.OnSuccessListener;
import com.jalritra.plus.repository.ActionListener;

/** Success listener that forwards the result to a single-argument callback; kind selects the callback type. */
public final class SuccessCallback implements OnSuccessListener {
    public final int kind;
    public final qc.l_2 callback;
    public SuccessCallback(qc.l_2 callback, int kind) { this.kind = kind; this.callback = callback; }
    @Override
    public void onSuccess(Object data) {
        // kind fixes the callback type: 0 and 2 expect CallbackDispatcher, 1 and 4 ActionListener,
        // and 3 ResultHandler3. Any other kind, negative ones included, expects x0.c_2. A mismatch
        // throws ClassCastException.
        switch (kind) {
            case 0: { CallbackDispatcher dispatcher = (CallbackDispatcher) callback;  dispatcher.invoke(data); break; }
            case 1: { ActionListener listener = (ActionListener) callback;  listener.invoke(data); break; }
            case 2: { CallbackDispatcher dispatcher = (CallbackDispatcher) callback;  dispatcher.invoke(data); break; }
            case 3: { ResultHandler3 resultHandler3 = (ResultHandler3) callback;  resultHandler3.invoke(data); break; }
            case 4: { ActionListener listener = (ActionListener) callback;  listener.invoke(data); break; }
            case 5: { x0.c_2 credentialCallback = (x0.c_2) callback;  int ignored = HiddenActivity.c; 
                     credentialCallback.invoke(data); break; }
            case 6: { x0.c_2 credentialCallback = (x0.c_2) callback;  int ignored = HiddenActivity.c; 
                     credentialCallback.invoke(data); break; }
            case 7: { x0.c_2 credentialCallback = (x0.c_2) callback;  int ignored = HiddenActivity.c; 
                     credentialCallback.invoke(data); break; }
            default: { x0.c_2 credentialCallback = (x0.c_2) callback;  int ignored = HiddenActivity.c; 
                     credentialCallback.invoke(data); break; }
        }
    }
}
