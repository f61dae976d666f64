package app.feed;

import android.view.View;

import app.callbacks.EpisodeInfo;

/** Click listener that passes an episode to a single-argument callback. */
public final class ItemClickListener implements View.OnClickListener {
    public final int kind;
    public final qc.l_2 callback;
    public final EpisodeInfo item;

    public ItemClickListener(qc.l_2 callback, EpisodeInfo item, int kind) {
        this.kind = kind;
        this.callback = callback;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // Both branches hand the same episode to the same callback, so kind does not change what a
        // click does.
        switch (kind) {
            case 0: { qc.l_2 onEpisodeSelected = callback; 
                     onEpisodeSelected.invoke(item); break; }
            default: { qc.l_2 onEpisodeSelected = callback; 
                     onEpisodeSelected.invoke(item); break; }
        }
    }
}
