/*
 * On invoke, calls VodRepository.getContentsOrRefresh for kind 0 or loadIfExpired for any other
 * kind. Both get the stored Context and callback, and the method's result is returned unchanged.
 */
package com.jalritra.plus.repository;

import android.content.Context;

public final class VodSupplier implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final Context context;
    public final kotlin.jvm.functions.Function1 callback;

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                return VodRepository.getContentsOrRefresh(this.context, this.callback);
            default:
                return VodRepository.loadIfExpired(this.context, this.callback);
        }
    }

    /**
     * Kind is chosen by the caller and cannot change after construction.
     */
    public VodSupplier(Context context, kotlin.jvm.functions.Function1 function1, int kind) {
        this.kind = kind;
        this.context = context;
        this.callback = function1;
    }
}
