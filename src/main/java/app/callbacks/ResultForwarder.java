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

import common.Unit;
import functions.Callback1;

import java.util.List;
import java.util.Map;

/**
 * Turns one asynchronous result into the value the wrapped callback expects; the mode decides the
 * result type.
 */
public final class ResultForwarder implements Callback1 {
    public final int mode;
    public final Callback1 callback;

    public ResultForwarder(Callback1 callback, int mode) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override public Object invoke(Object p) {
        int mode = this.mode;
        Unit unit = Unit.INSTANCE;
        Callback1 callback = this.callback;
        switch (mode) {
            case 0: {
                GetTokenResult result = (GetTokenResult) p;
                // The token string is forwarded as-is, including null.
                callback.invoke(result.getToken());
                return unit;
            }
            case 1: {
                // A completion without a value is reported as true.
                Void it = (Void) p;
                callback.invoke(Boolean.TRUE);
                return unit;
            }
            case 2: {
                Void it2 = (Void) p;
                callback.invoke(Boolean.TRUE);
                return unit;
            }
            case 3: {
                // Premium status is read from the "data" map. A missing map, a non-Boolean
                // "premium" or a non-Timestamp expiry all report false.
                DocumentSnapshot doc = (DocumentSnapshot) p;
                Object obj = doc.get("data");
                Map<?, ?> map = obj instanceof Map ? (Map) obj : null;
                Object obj2 = map != null ? map.get("premium") : null;
                Boolean bool = obj2 instanceof Boolean ? (Boolean) obj2 : null;
                boolean premium = bool != null ? bool.booleanValue() : false;
                Object obj3 = map != null ? map.get("premium_expiry") : null;
                Timestamp expiry = obj3 instanceof Timestamp ? (Timestamp) obj3 : null;
                if (premium && expiry != null) {
                    // True only while the device clock is strictly before the expiry; an expiry
                    // equal to now already counts as expired.
                    boolean isValid = Timestamp.Companion_2.now().toDate().before(expiry.toDate());
                    callback.invoke(isValid);
                } else {
                    callback.invoke(Boolean.FALSE);
                }
                return unit;
            }
            case 4: {
                // Modes 4 to 8 and the default return whatever their helper returns, not Unit.
                MutableDocument value = (MutableDocument) p;
                return LogicalKt.b(callback, value);
            }
            case 5: {
                MutableDocument value2 = (MutableDocument) p;
                return LogicalKt.d(callback, value2);
            }
            case 6: {
                Void it3 = (Void) p;
                return ChatRepository.onRoomDeleted(callback, it3);
            }
            case 7: {
                Void it4 = (Void) p;
                return ChatRepository.onRenameRoomSucceeded(callback, it4);
            }
            case 8: {
                QuerySnapshot snap = (QuerySnapshot) p;
                return UsersRepository.mapFetchAllSnapshot(callback, snap);
            }
            default: {
                // In the default mode the argument must be a List.
                List list = (List) p;
                return VodRepository.deliverIfNotNull(callback, list);
            }
        }
    }
}
