package app.callbacks;

import com.google.firebase.Timestamp;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.model.MutableDocument;
import com.google.firebase.firestore.pipeline.evaluation.LogicalKt;
import com.jalritra.plus.repository.ChatRepository;
import com.jalritra.plus.repository.UsersRepository;
import com.jalritra.plus.repository.VodRepository;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.List;
import java.util.Map;

/**
 * Turns one asynchronous result into the value the wrapped callback expects; the mode decides the
 * result type.
 */
public final class ResultForwarderLibrary implements Function1<Object, Object> {
    public final int mode;
    public final Function1 callback;

    public ResultForwarderLibrary(Function1 callback, int mode) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override public Object invoke(Object p) {
        int mode = this.mode;
        Unit unit = Unit.INSTANCE;
        Function1 callback = this.callback;
        switch (mode) {
            case 4: {
                // Modes 4 and 5 return whatever their helper returns, not Unit.
                MutableDocument value = (MutableDocument) p;
                return LogicalKt.b(callback, value);
            }
            case 5: {
                MutableDocument value2 = (MutableDocument) p;
                return LogicalKt.d(callback, value2);
            }
        }
        return unit;
    }
}
