/*
 * Listener whose every kind does the same thing: the argument is cast to SessionTracker and
 * getClass is called on it, so invoke's only possible effect is an exception, ClassCastException
 * for a wrong type or NullPointerException for null. The kind value, set once in the constructor,
 * selects one of thirty switch branches that are all identical.
 */
package app.player;

import common.ListenerEvent;

public final class NoOpConsumer implements ListenerEvent {
    /**
     * Selects a switch branch, but branches 0 to 28 and the default are identical, so the value
     * never changes the outcome.
     */
    public final int kind;

    @Override // common.ListenerEvent
    public final void invoke(Object obj) {
        int i = this.kind;
        // The cast comes before the switch, so a non-SessionTracker argument fails for every kind,
        // including kinds that reach the default.
        SessionTracker tracker = (SessionTracker) obj;
        switch (i) {
            case 0:
                // getClass is called only for its null check; a null tracker throws
                // NullPointerException here.
                tracker.getClass();
                return;
            case 1:
                tracker.getClass();
                return;
            case 2:
                tracker.getClass();
                return;
            case 3:
                tracker.getClass();
                return;
            case 4:
                tracker.getClass();
                return;
            case 5:
                tracker.getClass();
                return;
            case 6:
                tracker.getClass();
                return;
            case 7:
                tracker.getClass();
                return;
            case 8:
                tracker.getClass();
                return;
            case 9:
                tracker.getClass();
                return;
            case 10:
                tracker.getClass();
                return;
            case 11:
                tracker.getClass();
                return;
            case 12:
                tracker.getClass();
                return;
            case 13:
                tracker.getClass();
                return;
            case 14:
                tracker.getClass();
                return;
            case 15:
                tracker.getClass();
                return;
            case 16:
                tracker.getClass();
                return;
            case 17:
                tracker.getClass();
                return;
            case 18:
                tracker.getClass();
                return;
            case 19:
                tracker.getClass();
                return;
            case 20:
                tracker.getClass();
                return;
            case 21:
                tracker.getClass();
                return;
            case 22:
                tracker.getClass();
                return;
            case 23:
                tracker.getClass();
                return;
            case 24:
                tracker.getClass();
                return;
            case 25:
                tracker.getClass();
                return;
            case 26:
                tracker.getClass();
                return;
            case 27:
                tracker.getClass();
                return;
            case 28:
                tracker.getClass();
                return;
            // Kinds above 28 and negative kinds land here with the same effect as every other
            // branch.
            default:
                tracker.getClass();
                return;
        }
    }
    /**
     * No range check: any int is accepted, and all values behave alike.
     */
    public NoOpConsumer(int kind) {
        this.kind = kind;
    }
}
