/*
 * Routes a six-value details result (tmdbId, title, titulo, sinopse, nota, bannerUrl) to the row
 * that requested it, switching to the UI thread before touching views. Kind 0 posts to the
 * continue-watching title view. Kind 1 and the default branch go through runOnUiThread, so they do
 * nothing when the view's context is not an Activity. nota is never read in any branch.
 */
package app.feed;

import android.app.Activity;
import android.content.Context;

import app.callbacks.BackgroundTask3;
import app.callbacks.TaskRunnable2;
import app.dispatch2.TaskRunnable;

/** Six-argument details callback; kind selects the view holder that receives the result. */
public final class ResultCallback2 implements kotlin.jvm.functions.Function6 {
    public final int kind;
    public final androidx.recyclerview.widget.RecyclerView.ViewHolder target;
    public ResultCallback2(androidx.recyclerview.widget.RecyclerView.ViewHolder target, int kind) { this.kind = kind; this.target = target; }
    @Override
    public Object invoke(Object tmdbIdArg, Object titleArg, Object tituloArg, Object sinopseArg, Object notaArg, Object bannerUrlArg) {
        // The target type must match kind: 0 needs a ContinueWatchingViewHolder, 1 a
        // ReportViewHolder, any other kind any holder. A mismatch throws
        // ClassCastException. Only some of the six arguments are read in each branch.
        switch (kind) {
            case 0: {
                ContinueWatchingViewHolder h = (ContinueWatchingViewHolder) target;
                String titulo = (String) tituloArg;
                // A null titulo shows the fallback "Filme" instead of an empty title.
                String shownTitle = titulo != null ? titulo : "Filme";
                // View.post queues the update on the UI thread without needing an Activity
                // context.
                h.titleText.post(new TaskRunnable(5, h, shownTitle));
                return kotlin.Unit.INSTANCE;
            }
            case 1: {
                ReportViewHolder h = (ReportViewHolder) target;
                String tmdbId = (String) tmdbIdArg;
                String title = (String) titleArg;
                String titulo = (String) tituloArg;
                String sinopse = (String) sinopseArg;
                String bannerUrl = (String) bannerUrlArg;
                Context ctx = h.itemView.getContext();
                // A context that is not an Activity drops the result silently.
                Activity act = (Activity) (ctx instanceof Activity ? ctx : null);
                // All five string values are forwarded, with title and titulo passed separately.
                if (act != null) act.runOnUiThread(new BackgroundTask3(h, tmdbId, title, titulo, sinopse, bannerUrl));
                return kotlin.Unit.INSTANCE;
            }
            default: {
                androidx.recyclerview.widget.RecyclerView.ViewHolder h = target;
                String tmdbId = (String) tmdbIdArg;
                String titulo = (String) tituloArg;
                String bannerUrl = (String) bannerUrlArg;
                Context ctx = h.itemView.getContext();
                Activity act = (Activity) (ctx instanceof Activity ? ctx : null);
                // TaskRunnable2 mode 21 gets titulo, the holder, the banner URL and tmdbId. title
                // and sinopse are not used in this branch.
                if (act != null) act.runOnUiThread(new TaskRunnable2(21, titulo, h, bannerUrl, tmdbId));
                return kotlin.Unit.INSTANCE;
            }
        }
    }
}
