package app.callback;

import ic.ContinuationImpl;

public final class QueryContinuation extends ContinuationImpl {
    public Invalidatable invalidatable;
    public String name;
    public String[] names;
    /**
     * Index and length carry the loop position over names across suspensions.
     */
    public int index;
    public int length;
    public Object result;
    public int label;
    public final TableTracker tracker;

    public QueryContinuation(TableTracker tracker, ContinuationImpl completion) {
        super(completion);
        this.tracker = tracker;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Top bit flags a resume; the null and 0 arguments are placeholders.
        label |= 0x80000000;
        return TableTracker.endTracking(tracker, null, 0, this);
    }
}
