package app.feed;

import android.view.View;

import app.callbacks.ChannelAdminCallback;
import app.download.MediaListAdapter;

import com.jalritra.plus.model.CanalCategoria;

/** Click listener that passes a category to one of the adapter's category callbacks.
 *  kind=0 uses callback; any other kind uses items. */
public final class CategoryClickListener implements View.OnClickListener {
    public final int kind;
    public final MediaListAdapter owner;
    public final CanalCategoria category;
    public CategoryClickListener(MediaListAdapter owner, CanalCategoria category, int kind) { this.kind = kind; this.owner = owner; this.category = category; }
    @Override
    public void onClick(View v) {
        // kind 0 reads owner.callback, and any other kind reads owner.items. The field used must
        // hold a ChannelAdminCallback, or the cast throws ClassCastException.
        switch (kind) {
            case 0: { ChannelAdminCallback onCategoryAdminClick = ((ChannelAdminCallback) owner.callback); 
                     onCategoryAdminClick.invoke(category); break; }
            default: { ChannelAdminCallback onCategoryAdminClick = ((ChannelAdminCallback) owner.items); 
                     onCategoryAdminClick.invoke(category); break; }
        }
    }
}
