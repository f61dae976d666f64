package app.callbacks;

import kotlin.jvm.functions.Function0;

public final class SeriesActionRunner implements Runnable {
    public final int kind;
    public final Function0 action;

    public SeriesActionRunner(int kind, Function0 action) {
        this.kind = kind;
        this.action = action;
    }

    @Override public void run() {
        int kind = this.kind;
        Function0 action = this.action;
        // Every kind, unknown values included, calls the action directly on the current thread
        // (kind 3 was VodRepository's posted result delivery).
        switch (kind) {
            case 0: action.invoke(); break;
            case 1: action.invoke(); break;
            case 2: action.invoke(); break;
            case 3: action.invoke(); break;
            case 4: action.invoke(); break;
            case 5: action.invoke(); break;
            default: action.invoke(); break;
        }
    }
}
