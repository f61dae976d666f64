/*
 * Runs one SearchContentsRepository search when executed as a Runnable. Kind 0 calls runSearch and
 * any other kind calls runXtreamSearch, each given the query, the type, and the result and error
 * callbacks.
 */
package com.jalritra.plus.repository;

public final class SearchContentsTask implements Runnable {
    public final int kind;
    public final String query;
    public final String type;
    public final kotlin.jvm.functions.Function1 onResult;
    public final kotlin.jvm.functions.Function1 onError;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                SearchContentsRepository.runSearch(this.query, this.type, this.onResult, this.onError);
                return;
            default:
                SearchContentsRepository.runXtreamSearch(this.query, this.type, this.onResult, this.onError);
                return;
        }
    }

    public SearchContentsTask(String query, String type, kotlin.jvm.functions.Function1 function1, kotlin.jvm.functions.Function1 function12, int kind) {
        this.kind = kind;
        this.query = query;
        this.type = type;
        this.onResult = function1;
        this.onError = function12;
    }
}
