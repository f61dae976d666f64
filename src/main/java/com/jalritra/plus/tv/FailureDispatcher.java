package com.jalritra.plus.tv;

import android.content.Context;

import com.google.android.gms.tasks.OnFailureListener;

import kotlin.Function;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * target is stored as a CallbackBase and cast on failure. Selector 0 casts it to Function2 for
 * onToggleFailure, and other values cast it to Function1 for onRefreshFailure. context, index and
 * text are forwarded unchanged along with the exception.
 */
public final class FailureDispatcher implements OnFailureListener {
    public final int selector;

    public final Function target;
    public final Context context;
    public final int index;
    public final String text;

    public FailureDispatcher(Function target, Context context, int index, String text, int selector) {
        this.selector = selector;
        this.target = target;
        this.context = context;
        this.index = index;
        this.text = text;
    }

    @Override
    public void onFailure(Exception exception) {
        switch (selector) {
            case 0:
                TvFavoritesUtil.onToggleFailure((Function2) target, context, index, text, exception);
                break;
            default:
                TvFavoritesUtil.onRefreshFailure((Function1) target, context, index, text, exception);
                break;
        }
    }
}
