/*
 * Forwards a click on an episode row to a single-argument callback with the captured EpisodeInfo,
 * ignoring the callback's return value.
 */
package app.feed;

import android.view.View;

import app.callbacks.EpisodeInfo;

/** Click listener that passes an episode to a single-argument callback. */
public final class ItemClickListener implements View.OnClickListener {
    public final int kind;
    public final kotlin.jvm.functions.Function1 callback;
    public final EpisodeInfo item;

    public ItemClickListener(kotlin.jvm.functions.Function1 callback, EpisodeInfo item, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // Both kinds make the same call, so kind does not change behavior.
        switch (kind) {
            case 0: { kotlin.jvm.functions.Function1 onEpisodeSelected = callback; 
                     onEpisodeSelected.invoke(item); break; }
            default: { kotlin.jvm.functions.Function1 onEpisodeSelected = callback; 
                     onEpisodeSelected.invoke(item); break; }
        }
    }
}
