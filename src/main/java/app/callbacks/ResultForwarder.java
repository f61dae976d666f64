/*
 * Adapts results of Firebase tasks into calls on a single-argument callback, with the constructor
 * mode choosing how each result is read. Some modes pass the value on, such as an auth token or a
 * list, and several send true for a task result that carries no value. Mode 3 decides whether a
 * user document holds a premium flag whose expiry is still in the future. Modes 4, 5 and 8 throw
 * UnsupportedOperationException instead of calling back, and every mode that returns gives Unit.
 */
package app.callbacks;

import com.google.firebase.Timestamp;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.List;
import java.util.Map;

public final class ResultForwarder implements Function1<Object, Object> {
    public final int mode;
    /**
     * Must be non-null, since each calling mode invokes it without a check.
     */
    public final Function1 callback;

    public ResultForwarder(Function1 callback, int mode) {
        this.mode = mode;
        this.callback = callback;
    }

    @Override public Object invoke(Object p) {
        int mode = this.mode;
        Unit unit = Unit.INSTANCE;
        Function1 callback = this.callback;
        switch (mode) {
            case 0: {
                GetTokenResult result = (GetTokenResult) p;
                // The token is forwarded as returned, with no null check.
                callback.invoke(result.getToken());
                return unit;
            }
            case 1: {
                // The Void argument is ignored; true is sent whenever this mode runs.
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
                DocumentSnapshot doc = (DocumentSnapshot) p;
                // Premium data sits in a nested "data" map; a missing map, a non-Boolean premium
                // value or a non-Timestamp expiry each lead to false.
                Object obj = doc.get("data");
                Map<?, ?> map = obj instanceof Map ? (Map) obj : null;
                Object obj2 = map != null ? map.get("premium") : null;
                Boolean bool = obj2 instanceof Boolean ? (Boolean) obj2 : null;
                boolean premium = bool != null ? bool.booleanValue() : false;
                Object obj3 = map != null ? map.get("premium_expiry") : null;
                Timestamp expiry = obj3 instanceof Timestamp ? (Timestamp) obj3 : null;
                if (premium && expiry != null) {
                    // Valid only while now is strictly before the expiry, so an expiry equal to or
                    // earlier than now gives false.
                    boolean isValid = Timestamp.now().toDate().before(expiry.toDate());
                    callback.invoke(isValid);
                } else {
                    callback.invoke(Boolean.FALSE);
                }
                return unit;
            }
            case 4:
            case 5:
                // Steps of Firestore's pipeline evaluation (MutableDocument): internal to the
                // Firestore SDK, which this build replaces with an in-memory stand-in.
                throw new UnsupportedOperationException("Firestore pipeline evaluation step: not in the Firestore stand-in");
            case 6: {
                // ChatRepository: the room was deleted.
                Void it3 = (Void) p;
                callback.invoke(Boolean.TRUE);
                return unit;
            }
            case 7: {
                // ChatRepository: the room was renamed.
                Void it4 = (Void) p;
                callback.invoke(Boolean.TRUE);
                return unit;
            }
            case 8: {
                // UsersRepository.fetchAll maps its snapshot to AdminUsers where it reads it.
                QuerySnapshot snap = (QuerySnapshot) p;
                throw new UnsupportedOperationException("UsersRepository.fetchAll maps its own snapshot");
            }
            // Also taken by every mode number above 8 and below 0.
            default: {
                // In the default mode the argument must be a List; a null list is not delivered.
                List list = (List) p;
                if (list != null) {
                    callback.invoke(list);
                }
                return unit;
            }
        }
    }
}
