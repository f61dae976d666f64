package app.callback;

import fragment.effects.ContextHolder;

import ic.ContinuationImpl;

public final class ScopeContinuation extends ContinuationImpl {
    /**
     * Holds the tracker and holder across a suspension point for restoration on resume.
     */
    public TableTracker savedTracker;
    public ContextHolder holder;
    public Object result;
    public int label;
    public final TableTracker tracker;

    public ScopeContinuation(TableTracker tracker, ContinuationImpl completion) {
        super(completion);
        this.tracker = tracker;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Top bit marks this as a resume so the frame is reused.
        label |= 0x80000000;
        return TableTracker.checkTables(tracker, this);
    }
}
