/*
 * A one-argument Kotlin function bound to a TvCanaisFragment. On invoke it casts its argument to
 * the type the chosen fragment method expects and returns that method's result.
 */
package com.jalritra.plus.tv;

import com.google.firebase.firestore.DocumentSnapshot;

public final class TvCanaisFunction implements kotlin.jvm.functions.Function1<Object, Object> {
    public final int kind;
    public final TvCanaisFragment fragment;

    public TvCanaisFunction(TvCanaisFragment tvCanaisFragment, int kind) {
        this.kind = kind;
        this.fragment = tvCanaisFragment;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // The cast depends on kind: 0 expects a CategoryUi, 1 an Integer that is unboxed, and any
        // other value a DocumentSnapshot. An argument of the wrong type throws ClassCastException,
        // and a null Integer for kind 1 throws NullPointerException on unboxing.
        switch (this.kind) {
            case 0:
                return TvCanaisFragment.onCategorySelected(this.fragment, (TvCanaisFragment.CategoryUi) obj);
            case 1:
                return TvCanaisFragment.selectChannelAt(this.fragment, ((Integer) obj).intValue());
            default:
                return TvCanaisFragment.applyUserFlags(this.fragment, (DocumentSnapshot) obj);
        }
    }
}
