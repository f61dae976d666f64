/*
 * Backs a TV channel list with a RecyclerView adapter that tracks one selected row, can move a
 * channel to the top, and handles D-pad up and down itself. Each bound row shows name, category, a
 * Glide-loaded logo and a favorite icon from ChannelFavorites; a click reports the row's current
 * adapter position to onSelect. A row counts as selected while it has focus or matches
 * selectedIndex. submit and moveToTop replace the list reference and redraw everything, while
 * setSelectedIndex refreshes only the old and new rows.
 */
package com.jalritra.plus.tv

import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jalritra.app.R
import com.jalritra.plus.model.Channel
import util.ChannelFavorites as AppHelpers

class ZappingChannelsAdapter(
    private var items: List<Channel>,
    private val onSelect: (Int) -> Unit
) : RecyclerView.Adapter<ZappingChannelsAdapter.VH>() {

    /**
     * Index into items of the highlighted row. moveToTop resets it to 0; submit leaves it
     * unchanged.
     */
    private var selectedIndex = 0
    /**
     * Out-of-range positions do nothing. For [A, B, C] and position 2 the list becomes [C, A, B]
     * and C is selected. The current list is copied, not mutated.
     */
    fun moveToTop(position: Int) {
        if (position < 0 || position >= items.size) return
        // The channel is already first, so only the highlight moves, which setSelectedIndex does
        // with two row updates instead of a full rebind.
        if (position == 0) {
            setSelectedIndex(0); return
        }
        val newList = items.toMutableList()
        newList.add(0, newList.removeAt(position))
        this.items = newList
        selectedIndex = 0
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_tv_channel_list, parent, false)
        return VH(v)
    }

    override fun getItemCount(): Int = items.size

    fun setSelectedIndex(idx: Int) {
        val old = selectedIndex
        // Clamps to the valid range: with 5 items, idx 9 becomes 4 and -2 becomes 0. An empty list
        // gives 0.
        selectedIndex = idx.coerceIn(0, (items.size - 1).takeIf { it >= 0 } ?: 0)
        // Both the previous and the new row are rebound so the old highlight is cleared.
        notifyItemChanged(old)
        notifyItemChanged(selectedIndex)
    }

    /**
     * Leaves selectedIndex as it was, even when the new list is shorter.
     */
    fun submit(list: List<Channel>) {
        items = list
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(items[position], position == selectedIndex)
    }
    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val title: TextView = itemView.findViewById(R.id.title)
        private val subtitle: TextView = itemView.findViewById(R.id.subtitle)
        private val logo: ImageView = itemView.findViewById(R.id.logo)
        private val favIcon: ImageView = itemView.findViewById(R.id.imageFavorite)

        fun bind(ch: Channel, selected: Boolean) {
            val ctx = itemView.getContext()

            title.text = ch.name
            subtitle.text = ch.categoryName

            // Clearing the drawable for a blank URL stops a reused holder from showing another
            // channel's logo.
            if (!ch.logoUrl.isBlank()) {
                Glide.with(itemView).load(ch.logoUrl).into(logo)
            } else {
                logo.setImageDrawable(null)
            }

            // Favorite state is read from ChannelFavorites on every bind.
            val isFav = AppHelpers.isFavorite(ctx, ch.id)
            favIcon.visibility = if (isFav) View.VISIBLE else View.GONE

            itemView.setFocusable(true)
            itemView.setClickable(true)
            itemView.setSelected(selected)

            // Reads bindingAdapterPosition when the click happens rather than capturing position
            // at bind time.
            itemView.setOnClickListener { onSelect(bindingAdapterPosition) }

            // A long press only refreshes the icon from isFavoriteChannel. Returning true consumes
            // the event, so no click follows.
            itemView.setOnLongClickListener { v ->
                val isFavChannel = AppHelpers.isFavoriteChannel(ctx, ch.id)
                val vh = this@VH
                vh.favIcon.visibility = if (isFavChannel) View.VISIBLE else View.GONE
                true
            }

            // Focused rows and the selected row both show as selected, so the selection stays
            // visible when focus moves elsewhere.
            itemView.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                v.isSelected = hasFocus || bindingAdapterPosition == selectedIndex
            }

            // Only key-down presses of up and down are handled here. Other keys, key-up events and
            // moves past either end return false, so the default focus search runs.
            itemView.setOnKeyListener { v, keyCode, event ->
                if (event.action == KeyEvent.ACTION_DOWN) {
                    val rv = v.getParent() as? RecyclerView
                    if (rv != null) {
                        val pos = bindingAdapterPosition
                        if (pos != RecyclerView.NO_POSITION) {
                            when (keyCode) {
                                KeyEvent.KEYCODE_DPAD_DOWN -> {
                                    val next = pos + 1
                                    // Posting defers the focus change until this key event
                                    // finishes. When the next row has no holder yet, it is only
                                    // scrolled into view and this code does not move focus.
                                    if (next < this@ZappingChannelsAdapter.itemCount) {
                                        // Focus the neighbouring row, or bring it into view if it has no holder yet
                                        rv.post {
                                            val holder = rv.findViewHolderForAdapterPosition(next)
                                            if (holder != null) {
                                                holder.itemView.requestFocus()
                                            } else {
                                                rv.scrollToPosition(next)
                                            }
                                        }
                                        // Returning true consumes the press, so the default focus
                                        // search does not also move focus.
                                        return@setOnKeyListener true
                                    }
                                }
                                KeyEvent.KEYCODE_DPAD_UP -> {
                                    val prev = pos - 1
                                    // At the first row the press is left unhandled.
                                    if (prev >= 0) {
                                        rv.post {
                                            val holder = rv.findViewHolderForAdapterPosition(prev)
                                            if (holder != null) {
                                                holder.itemView.requestFocus()
                                            } else {
                                                rv.scrollToPosition(prev)
                                            }
                                        }
                                        return@setOnKeyListener true
                                    }
                                }
                            }
                        }
                    }
                }
                false
            }
        }
    }

    companion object {
        // Static entry points of DispatchClickListener, FocusDispatchListener and RecyclerScrollTask.
        @JvmStatic
        fun onItemClick(adapter: ZappingChannelsAdapter, holder: VH, view: View) {
            // Reports the holder's position at call time; view is not used.
            adapter.onSelect(holder.bindingAdapterPosition)
        }

        @JvmStatic
        fun onFocusChanged(holder: VH, adapter: ZappingChannelsAdapter, view: View, hasFocus: Boolean) {
            // Same rule as the inline focus listener in bind: focused or matching selectedIndex.
            view.isSelected = hasFocus || holder.bindingAdapterPosition == adapter.selectedIndex
        }

        /** Focuses the row at position, or scrolls it into view when it has no holder yet. */
        @JvmStatic
        fun requestFocusAt(rv: RecyclerView, position: Int) {
            val holder = rv.findViewHolderForAdapterPosition(position)
            if (holder != null) holder.itemView.requestFocus() else rv.scrollToPosition(position)
        }

        @JvmStatic
        fun requestFocusLater(rv: RecyclerView, position: Int) {
            // Posts a RecyclerScrollTask with this position and 0 instead of acting at once.
            rv.post(RecyclerScrollTask(rv, position, 0))
        }
    }
}
