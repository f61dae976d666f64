package app.callback;

import fragment.effects.ContextHolder;

import ic.ContinuationImpl;

public final class TrackerContinuation2 extends ContinuationImpl {
    public ContextHolder holder;
    public Object result;
    public int label;
    public final TableTracker tracker;

    public TrackerContinuation2(TableTracker tracker, ContinuationImpl completion) {
        super(completion);
        this.tracker = tracker;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Top bit flags a resume; refresh is an instance call, not a static entry.
        label |= 0x80000000;
        return tracker.refresh(this);
    }
}
