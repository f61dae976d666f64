package app.callback;

import gc.Continuation;

import ic.ContinuationImpl;

public final class SyncContinuation extends ContinuationImpl {
    /**
     * Saved fields keep locals alive across a suspension so they can be restored.
     */
    public TableSync savedTableSync;
    public int[] tableIds;
    public Object result;
    public int label;
    public final TableSync tableSync;

    public SyncContinuation(TableSync tableSync, Continuation completion) {
        super(completion);
        this.tableSync = tableSync;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Top bit marks a resume rather than a fresh call.
        label |= 0x80000000;
        // The null argument is replaced by state held in this frame.
        return tableSync.sync(null, this);
    }
}
