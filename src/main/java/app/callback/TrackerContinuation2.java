package app.callback;

import androidx.room.TriggerBasedInvalidationTracker;
import androidx.room.concurrent.CloseBarrier;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class TrackerContinuation2 extends ContinuationImpl {
    public CloseBarrier holder;
    public Object result;
    public int label;
    public final TriggerBasedInvalidationTracker tracker;

    public TrackerContinuation2(TriggerBasedInvalidationTracker tracker, ContinuationImpl completion) {
        super(completion);
        this.tracker = tracker;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Top bit flags a resume; refresh is an instance call, not a static entry.
        label |= 0x80000000;
        return tracker.syncTriggers$room_runtime_release(this);
    }
}
