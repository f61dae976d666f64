/*
 * When invoked, calls one of three VodRepository methods with the stored Context and list: kind 0
 * saveXtreamCache, kind 1 saveContentItemsCache, and any other value saveXtreamCacheFallback. The
 * method's return value is returned unchanged.
 */
package com.jalritra.plus.repository;

import android.content.Context;

import java.util.ArrayList;

public final class VodListSupplier implements kotlin.jvm.functions.Function0 {
    public final int kind;
    public final Context context;
    /**
     * Held by reference, so changes made to the list before invoke are what the called method
     * sees.
     */
    public final ArrayList items;

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return VodRepository.saveXtreamCache(this.context, this.items);
            case 1:
                return VodRepository.saveContentItemsCache(this.context, this.items);
            default:
                return VodRepository.saveXtreamCacheFallback(this.context, this.items);
        }
    }

    public VodListSupplier(Context context, ArrayList arrayList, int kind) {
        this.kind = kind;
        this.context = context;
        this.items = arrayList;
    }
}
