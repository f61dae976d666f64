package app.callback;

import ic.ContinuationImpl;

public final class TrackerContinuation extends ContinuationImpl {
    public Object savedState;
    public Object result;
    public int label;
    public final TableTracker tracker;

    public TrackerContinuation(TableTracker tracker, ContinuationImpl completion) {
        super(completion);
        this.tracker = tracker;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the top bit flags a resume, so the re-entered method reuses this frame.
        label |= 0x80000000;
        // Null is a placeholder; the real arguments come back from this frame.
        return TableTracker.syncTables(tracker, null, this);
    }
}
