package app.callback;

import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class TrackerCheck implements Function0 {
    public final int type;
    public final InvalidationTracker owner;

    /**
     * Type 0 always returns Unit; any other value runs the marker check.
     */
    public TrackerCheck(InvalidationTracker owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (this.type) {
            case 0:
                return Unit.INSTANCE;
            default:
                RoomDatabase mesh = owner.getDatabase$room_runtime_release();
                // Only a marker in legacy mode that is also closed gives false.
                if (!mesh.inCompatibilityMode$room_runtime_release() || mesh.isOpenInternal()) {
                    return true;
                }
                return false;
        }
    }
}
