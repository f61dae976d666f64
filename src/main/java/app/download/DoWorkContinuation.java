/*
 * Kotlin continuation for VideoDownloadWorker.doWork: when resumed, it saves the resumed value and
 * calls doWork again, passing itself so the worker can continue from its saved position.
 */
package app.download;

import com.jalritra.plus.downloads.VideoDownloadWorker;

import kotlin.coroutines.Continuation;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class DoWorkContinuation extends ContinuationImpl {
    /**
     * Value the continuation was resumed with; stored before doWork is re-entered.
     */
    public Object result;
    /**
     * Saved position in doWork's state machine; only its sign bit is changed here.
     */
    public int label;
    public final VideoDownloadWorker worker;

    public DoWorkContinuation(VideoDownloadWorker videoDownloadWorker, Continuation continuation2) {
        super(continuation2);
        this.worker = videoDownloadWorker;
    }

    @Override
    public final Object invokeSuspend(Object object) {
        this.result = object;
        // The sign bit marks this continuation as resumed before re-entering doWork.
        this.label |= Integer.MIN_VALUE;
        return this.worker.doWork(this);
    }
}
