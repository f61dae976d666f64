/*
 * Shows TV episodes as recycler rows, each with a still image, an "E<number> • <name>" title and
 * an overview, and keeps track of a single selected row. Each holder binds its episode and sets
 * click and focus listeners. A click moves the selection and redraws the old and new rows, so that
 * onBindViewHolder re-applies isSelected; it then calls onClick. submit swaps in a new list and
 * clears the selection. The companion repeats the focus and click logic as static methods that
 * take the adapter and holder as arguments.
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

class EpisodesTvAdapter(
    private var items: List<TvEpisode>,
    private val onClick: (TvEpisode) -> Unit
) : RecyclerView.Adapter<EpisodesTvAdapter.VH>() {

    /**
     * Adapter index of the highlighted row, or NO_POSITION when there is none; submit resets it.
     */
    private var selectedPosition = RecyclerView.NO_POSITION

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.tv_item_episode, parent, false)
        return VH(v)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = items[position]
        holder.bind(item)
        // This is set on every bind because holders are recycled, and a reused view would
        // otherwise keep another row's selected state.
        holder.itemView.isSelected = (position == selectedPosition)
    }

    fun submit(newItems: List<TvEpisode>) {
        items = newItems
        selectedPosition = RecyclerView.NO_POSITION
        // The whole list is redrawn because positions from the old list no longer apply.
        notifyDataSetChanged()
    }

    inner class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val image: ImageView = itemView.findViewById(R.id.imageStill)
        private val textTitle: TextView = itemView.findViewById(R.id.textEpTitle)
        private val textOverview: TextView = itemView.findViewById(R.id.textEpOverview)

        fun bind(ep: TvEpisode) {
            textTitle.text = "E${ep.number} • ${ep.name}"
            textOverview.text = ep.overview ?: ""
            // This cancels any pending load on a recycled view, so an earlier row's still cannot
            // appear here.
            Glide.with(image).clear(image)
            val still = ep.stillPath
            if (!still.isNullOrBlank()) {
                // A path that does not start with "http" gets the TMDB w300 base prepended; a full
                // URL is used as it is.
                val url = if (still.startsWith("http")) still else "https://image.tmdb.org/t/p/w300" + still
                Glide.with(image)
                    .load(url)
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .centerCrop()
                    .into(image)
            } else {
                image.setImageResource(R.drawable.placeholder)
            }

            itemView.setOnClickListener {
                val old = selectedPosition
                // If row 1 was selected and row 3 is clicked, rows 1 and 3 are both redrawn, and
                // row 1 loses isSelected.
                selectedPosition = bindingAdapterPosition
                if (old != RecyclerView.NO_POSITION) notifyItemChanged(old)
                if (selectedPosition != RecyclerView.NO_POSITION) notifyItemChanged(selectedPosition)
                onClick(ep)
            }

            itemView.setOnFocusChangeListener { v, hasFocus ->
                applyFocusStyle(v, hasFocus)
            }
        }

        /** Animación leve al enfocar */
        private fun applyFocusStyle(view: View, hasFocus: Boolean) {
            // A focused row grows to 102% and rises to elevation 12; losing focus returns it to 1
            // and 0.
            val scale = if (hasFocus) 1.02f else 1f
            view.animate().scaleX(scale).scaleY(scale).setDuration(100).start()
            view.elevation = if (hasFocus) 12f else 0f
        }
    }

    companion object {
        // Static entry points of FocusChangeDispatcher and ClickHandler2 (kind 9).
        @JvmStatic
        fun applyFocusStyle(view: View, hasFocus: Boolean) {
            val scale = if (hasFocus) 1.02f else 1f
            view.animate().scaleX(scale).scaleY(scale).setDuration(100).start()
            view.elevation = if (hasFocus) 12f else 0f
        }

        /** Marks the clicked row as selected and reports its episode. */
        @JvmStatic
        fun handleItemClick(adapter: EpisodesTvAdapter, holder: VH, ep: TvEpisode, view: View) {
            val old = adapter.selectedPosition
            // Same selection update as the holder's click listener; the companion can reach the
            // private fields through the adapter argument.
            adapter.selectedPosition = holder.bindingAdapterPosition
            if (old != RecyclerView.NO_POSITION) adapter.notifyItemChanged(old)
            if (adapter.selectedPosition != RecyclerView.NO_POSITION) adapter.notifyItemChanged(adapter.selectedPosition)
            adapter.onClick(ep)
        }
    }
}
