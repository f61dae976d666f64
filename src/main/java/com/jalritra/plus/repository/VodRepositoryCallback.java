/*
 * Adapts VodRepository result handlers to a one-argument Kotlin function. The selector chosen at
 * construction picks which static VodRepository method receives the argument, along with the
 * stored context and onResult callback. Both constructors fill the same three fields and differ
 * only in parameter order.
 */
package com.jalritra.plus.repository;

import android.content.Context;

import java.util.List;

import kotlin.jvm.functions.Function1;

public final class VodRepositoryCallback implements Function1 {
    public final int selector;
    public final Context context;
    public final Function1 onResult;

    public VodRepositoryCallback(Function1 callback2, Context context, int selector) {
        this.selector = selector;
        this.onResult = callback2;
        this.context = context;
    }

    @Override
    public final Object invoke(Object p0) {
        // Selectors 0 and 3 expect a Catalog, 2 expects a List, and 1 expects a Throwable, as does
        // any value above 3 or below 0. An argument of the wrong type throws ClassCastException at
        // the cast.
        switch (selector) {
            case 0:
                return VodRepository.onCatalogLoaded(this.onResult, this.context, (VodRepository.Catalog) p0);
            case 1:
                return VodRepository.onCatalogLoadFailed(this.context, this.onResult, (Throwable) p0);
            case 2:
                return VodRepository.onJsonContentsLoaded(this.context, this.onResult, (List) p0);
            case 3:
                return VodRepository.onCatalogReloaded(this.onResult, this.context, (VodRepository.Catalog) p0);
            default:
                return VodRepository.onCatalogReloadFailed(this.context, this.onResult, (Throwable) p0);
        }
    }

    public VodRepositoryCallback(Context context, Function1 callback2, int selector) {
        this.selector = selector;
        this.context = context;
        this.onResult = callback2;
    }
}
