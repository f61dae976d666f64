/*
 * Lists channels as focusable cards showing name, category, logo and a favorite mark, backed by a
 * list that can be replaced. Favorite state is kept outside the adapter in BiometricCallback,
 * keyed by context and channel id. bind reads that state. A long press toggles it, updates the
 * mark immediately and reports the new value through onFavoriteToggled. A plain click passes the
 * channel to onClick.
 */
package com.jalritra.plus.tv

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jalritra.app.R
import com.jalritra.plus.model.Channel
import util.ChannelFavorites as BiometricCallback

class TvChannelsAdapter(
    private var items: List<Channel>,
    private val onClick: (Channel) -> Unit,
    private val onFavoriteToggled: (Channel, Boolean) -> Unit
) : RecyclerView.Adapter<TvChannelsAdapter.VH>() {

    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val image: ImageView = itemView.findViewById(R.id.image)
        private val title: TextView = itemView.findViewById(R.id.title)
        private val subtitle: TextView = itemView.findViewById(R.id.subtitle)
        private val favIcon: ImageView = itemView.findViewById(R.id.imageFavorite)
        
        private fun onChannelClick(adapter: TvChannelsAdapter, channel: Channel, view: View) {
            adapter.onClick(channel)
        }
        
        private fun onChannelFocusChanged(view: View, hasFocus: Boolean) {
            // Focused channel cards grow by 8% over 120 ms and rise from elevation 4 to 12.
            view.animate().scaleX(if (hasFocus) 1.08f else 1f).scaleY(if (hasFocus) 1.08f else 1f).setDuration(120).start()
            view.elevation = if (hasFocus) 12f else 4f
        }
        
        fun bind(ch: Channel) {
            val context = itemView.context
            title.text = ch.name
            subtitle.text = ch.categoryName
            val img = ch.logoUrl
            // A null or blank logo shows the placeholder directly instead of starting a Glide
            // load.
            if (!img.isNullOrBlank()) {
                Glide.with(image.context)
                    .load(img)
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .centerInside()
                    .into(image)
            } else {
                image.setImageResource(R.drawable.placeholder)
            }
            val fav = BiometricCallback.isFavorite(context, ch.id)
            favIcon.visibility = if (fav) View.VISIBLE else View.GONE
            // Listeners are set on every bind, so a recycled holder acts on the channel it
            // currently shows.
            itemView.setOnFocusChangeListener { view, hasFocus ->
                onChannelFocusChanged(view, hasFocus)
            }
            itemView.setOnClickListener { view ->
                onChannelClick(this@TvChannelsAdapter, ch, view)
            }
            // Long press toggles the favorite state
            itemView.setOnLongClickListener {
                val newFav = BiometricCallback.toggleFavorite(context, ch.id)
                favIcon.visibility = if (newFav) View.VISIBLE else View.GONE
                onFavoriteToggled(ch, newFav)
                // Returning true consumes the long press, so it is not also handled as a click.
                true
            }
        }
    }

    companion object {
        // Static entry points of DispatchClickListener and FocusChangeDispatcher.
        @JvmStatic
        fun onChannelClick(adapter: TvChannelsAdapter, channel: Channel, view: View) {
            adapter.onClick(channel)
        }

        @JvmStatic
        fun onChannelFocusChanged(view: View, hasFocus: Boolean) {
            view.animate().scaleX(if (hasFocus) 1.08f else 1f).scaleY(if (hasFocus) 1.08f else 1f).setDuration(120).start()
            view.elevation = if (hasFocus) 12f else 4f
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_tv_channel_card, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    fun submitList(list: List<Channel>) {
        // The new list is used as given and every row is rebound, which also re-reads each
        // favorite mark through BiometricCallback.
        items = list
        notifyDataSetChanged()
    }
}
