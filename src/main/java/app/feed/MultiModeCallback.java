/*
 * Packs four single-argument callbacks into one class, where kind decides how target is cast and
 * what invoke does with arg. Kind 0 takes a title string and reposts work to the UI thread of a
 * DetailsViewHolder's activity. Kind 1 ignores arg. Kind 2 and any other kind return a value
 * computed from target instead of Unit.
 */
package app.feed;

import android.app.Activity;
import android.content.Context;

import app.dispatch2.TaskRunnable;

/** Single-argument callback; kind selects the captured target and the body that runs. */
public final class MultiModeCallback implements kotlin.jvm.functions.Function1 {
    public final int kind;
    public final Object target;

    /**
     * The second argument is not stored, and this constructor fixes kind to 1.
     */
    public MultiModeCallback(kd.c_2 target, kd.b_2 unused) { this.kind = 1; this.target = target; }
    public MultiModeCallback(Object target, int kind) { this.kind = kind; this.target = target; }

    @Override
    public Object invoke(Object arg) {
        switch (kind) {
            case 0: {
                     androidx.recyclerview.widget.RecyclerView.ViewHolder h = (DetailsViewHolder) target;
                     String titulo = (String) arg;
                     Context ctx = h.itemView.getContext();
                     // When the view's context is not an Activity, the title update is dropped.
                     Activity act = (Activity) (ctx instanceof Activity ? ctx : null);
                     if (act != null) act.runOnUiThread(new TaskRunnable(7, titulo, h));
                     return kotlin.Unit.INSTANCE;
            }
            case 1: {
                     kd.c_2 source = (kd.c_2) target;
                     source.c(null);
                     return kotlin.Unit.INSTANCE;
            }
            case 2: {
                     qd.m_2 s = (qd.m_2) target;
                     // arg must be an Integer index here, and the branch returns a String rather
                     // than Unit.
                     int i = (Integer) arg;
                     return s.e[i] + ": " + s.h(i).i();
            }
            default:
                     return ((zc.d_2) target).d((Integer) arg);
        }
    }
}
