/*
 * Forwards a click on a channel row to the adapter's source callback, cast to
 * ChannelOrProfileCallback, along with the captured channel.
 */
package app.feed;

import android.view.View;

import app.callbacks.ChannelOrProfileCallback;
import app.download.MediaListAdapter;

import com.jalritra.plus.model.Channel;

/** Click listener that passes a channel to the adapter's channel callback. */
public final class ChannelClickListener implements View.OnClickListener {
    public final int kind;
    public final MediaListAdapter owner;
    public final Channel channel;
    public ChannelClickListener(MediaListAdapter owner, Channel channel, int kind) { this.kind = kind; this.owner = owner; this.channel = channel; }
    @Override
    public void onClick(View v) {
        // Both kinds take the same path, so kind only tells the call sites apart. If source is not
        // a ChannelOrProfileCallback, the click throws ClassCastException.
        switch (kind) {
            case 0: { ChannelOrProfileCallback onChannelOrProfileClick = ((ChannelOrProfileCallback) owner.source); 
                     onChannelOrProfileClick.invoke(channel); break; }
            default: { ChannelOrProfileCallback onChannelOrProfileClick = ((ChannelOrProfileCallback) owner.source); 
                     onChannelOrProfileClick.invoke(channel); break; }
        }
    }
}
