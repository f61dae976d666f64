/*
 * Adapts a Kotlin one-argument function into a click listener: whatever kind is stored, a click
 * invokes the callback with the stored Item.
 */
package app.download;

import android.view.View;

import kotlin.jvm.functions.Function1;

public final class CallbackClickListener implements View.OnClickListener {

    public final int kind;
    public final Function1 callback;
    public final Item item;

    public CallbackClickListener(Function1 callback, Item item, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        // The stored Item is bound at construction, so the clicked view itself is never read.
        switch (this.kind) {
            case 0:
                this.callback.invoke(this.item);
                break;
            default:
                this.callback.invoke(this.item);
        }
    }
}
