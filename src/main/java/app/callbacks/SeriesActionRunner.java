package app.callbacks;

import com.jalritra.plus.repository.VodRepository;

import functions.Callback0;

public final class SeriesActionRunner implements Runnable {
    public final int kind;
    public final Callback0 action;

    public SeriesActionRunner(int kind, Callback0 action) {
        this.kind = kind;
        this.action = action;
    }

    @Override public void run() {
        int kind = this.kind;
        Callback0 action = this.action;
        // Only kind 3 sends the action through VodRepository.runAction. Every other kind, unknown
        // values included, calls the action directly on the current thread.
        switch (kind) {
            case 0: action.invoke(); break;
            case 1: action.invoke(); break;
            case 2: action.invoke(); break;
            case 3: VodRepository.runAction(action); break;
            case 4: action.invoke(); break;
            case 5: action.invoke(); break;
            default: action.invoke(); break;
        }
    }
}
