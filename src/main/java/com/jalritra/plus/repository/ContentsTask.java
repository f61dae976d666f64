/*
 * Runs one ContentsRepository job with the stored Context and callback. The constructor's
 * parameter order fixes the job: callback first gives kind 0 and refreshContentsCache, while
 * context first gives kind 1 and loadContentsFromDisk.
 */
package com.jalritra.plus.repository;

import android.content.Context;

public final class ContentsTask implements Runnable {
    public final int kind;
    public final kotlin.jvm.functions.Function1 callback;
    public final Context context;

    @Override
    public final void run() {
        // run returns nothing, so any result reaches the caller only through the callback handed
        // to the chosen method.
        switch (this.kind) {
            case 0:
                ContentsRepository.refreshContentsCache(this.context, this.callback);
                return;
            default:
                ContentsRepository.loadContentsFromDisk(this.context, this.callback);
                return;
        }
    }

    public ContentsTask(kotlin.jvm.functions.Function1 function1, Context context) {
        this.kind = 0;
        this.callback = function1;
        this.context = context;
    }

    public ContentsTask(Context context, kotlin.jvm.functions.Function1 function1) {
        this.kind = 1;
        this.context = context;
        this.callback = function1;
    }
}
