/*
 * Runs one XtreamVodSource fetch when executed. Kind 0 calls runSeriesInfoFetch and any other kind
 * calls runVodInfoFetch, each with the stored id and the result and error callbacks.
 */
package com.jalritra.plus.repository;

public final class VodSourceTask implements Runnable {
    public final int kind;
    public final String id;
    public final kotlin.jvm.functions.Function1 onResult;
    public final kotlin.jvm.functions.Function1 onError;

    @Override
    public final void run() {
        // Nothing is returned from run, so outcomes reach the caller only through onResult or
        // onError, as the chosen method uses them.
        switch (this.kind) {
            case 0:
                XtreamVodSource.runSeriesInfoFetch(this.id, this.onResult, this.onError);
                return;
            default:
                XtreamVodSource.runVodInfoFetch(this.id, this.onResult, this.onError);
                return;
        }
    }

    public VodSourceTask(String id, kotlin.jvm.functions.Function1 function1, kotlin.jvm.functions.Function1 function12, int kind) {
        this.kind = kind;
        this.id = id;
        this.onResult = function1;
        this.onError = function12;
    }
}
