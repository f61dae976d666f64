/*
 * Defers delivery of a result list: run passes the stored list reference and its boxed type to the
 * two-argument callback, and makes the same call whichever branch kind selects.
 */
package app.callbacks;


import java.util.ArrayList;

/** Runnable that invokes the callback with the item list and its type. */
public final class DeferredResultRunnable implements Runnable {
    public final int kind;
    public final kotlin.jvm.functions.Function2 callback;
    public final ArrayList items;
    public final int type;

    /**
     * All four values are fixed at construction and are read only in run.
     */
    public DeferredResultRunnable(kotlin.jvm.functions.Function2 callback, ArrayList items, int type, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.items = items;
        this.type = type;
    }

    @Override
    public final void run() {
        if (this.kind != 0) {
            this.callback.invoke(this.items, Integer.valueOf(this.type));
        } else {
            this.callback.invoke(this.items, Integer.valueOf(this.type));
        }
    }
}
