/*
 * Adapts a two-list function call into a ChannelsRepository delivery step. Kind 0 hands both lists
 * to deliverRefreshedResult and any other kind hands them to deliverInitialResult, each with the
 * stored callback, and the handler's return value comes back as is.
 */
package com.jalritra.plus.repository;

import java.util.List;

public final class ChannelsListMerger implements kotlin.jvm.functions.Function2 {
    public final int kind;
    public final kotlin.jvm.functions.Function2 callback;

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int i = this.kind;
        // Both arguments are cast to List without a check, so a non-null argument of another type
        // throws ClassCastException before any handler runs.
        List list = (List) obj;
        List list2 = (List) obj2;
        switch (i) {
            case 0:
                return ChannelsRepository.deliverRefreshedResult(this.callback, list, list2);
            default:
                return ChannelsRepository.deliverInitialResult(this.callback, list, list2);
        }
    }

    public ChannelsListMerger(int kind, kotlin.jvm.functions.Function2 function2) {
        this.kind = kind;
        this.callback = function2;
    }
}
