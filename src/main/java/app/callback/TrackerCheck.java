package app.callback;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

public final class TrackerCheck implements Function0 {
    public final int type;
    public final CheckableChip owner;

    /**
     * Type 0 always returns Unit; any other value runs the marker check.
     */
    public TrackerCheck(CheckableChip owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (this.type) {
            case 0:
                return Unit.INSTANCE;
            default:
                SyntheticMarker mesh = owner.marker;
                // Only a marker in legacy mode that is also closed gives false.
                if (!mesh.isLegacyMode() || mesh.isOpen()) {
                    return true;
                }
                return false;
        }
    }
}
