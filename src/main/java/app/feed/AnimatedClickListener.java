/*
 * Gives the favorite icon a quick press effect before acting on the click. Any running animation
 * on the icon is cancelled, and the icon is scaled to 85% over 80 ms. Only when that animation
 * ends is the channel, adapter, holder, position and type handed to ChannelUiUpdater in mode 2.
 */
package app.feed;

import android.content.Context;
import android.view.View;

import app.callbacks.ChannelUiUpdater;
import app.download.MediaListAdapter;

import com.jalritra.plus.model.Channel;

/** Shrinks the favorite icon briefly, then runs the channel update at the end of the animation. */
public final class AnimatedClickListener implements View.OnClickListener {
    public final CatalogItemViewHolder holder;
    public final Context context;
    public final Channel channel;
    public final MediaListAdapter adapter;
    public final int position;
    public final int type;
    public AnimatedClickListener(CatalogItemViewHolder holder, Context context, Channel channel, MediaListAdapter adapter, int position, int type) { this.holder = holder; this.context = context; this.channel = channel; this.adapter = adapter; this.position = position; this.type = type; }
    @Override
    public void onClick(View v) {
        CatalogItemViewHolder holder = this.holder;

        // Cancelling first stops rapid taps from stacking animations. A cancelled animation does
        // not run its end action, so only the last tap's update fires.
        holder.favoriteIcon.animate().cancel();
        holder.favoriteIcon.animate()
                .scaleX(0.85f).scaleY(0.85f).setDuration(80)
                .withEndAction(new ChannelUiUpdater(context, channel, adapter, holder, position, type, 2))
                .start();
    }
}
