package app.callback;

import app.continuation.CoroutineSingletons;

import ic.ContinuationImpl;

public final class FlowContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final FlowSource source;

    public FlowContinuation(FlowSource source, ContinuationImpl completion) {
        super(completion);
        this.source = source;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= 0x80000000;
        // Whatever collect returns is discarded; the caller always sees a suspension.
        source.collect(null, this);
        // The caller must expect the suspended marker even if collect finished synchronously.
        return CoroutineSingletons.COROUTINE_SUSPENDED;
    }
}
