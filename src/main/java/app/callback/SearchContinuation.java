package app.callback;

import ic.ContinuationImpl;

public final class SearchContinuation extends ContinuationImpl {
    public TableTracker savedTracker;
    public Invalidatable invalidatable;
    public String name;
    public String[] names;
    /**
     * Index and length let the loop over names continue from where it suspended.
     */
    public int index;
    public int length;
    public int id;
    public Object result;
    public int label;
    public final TableTracker tracker;

    public SearchContinuation(TableTracker tracker, ContinuationImpl completion) {
        super(completion);
        this.tracker = tracker;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Top bit flags a resume; null and 0 below are placeholders.
        label |= 0x80000000;
        return TableTracker.beginTracking(tracker, null, 0, this);
    }
}
