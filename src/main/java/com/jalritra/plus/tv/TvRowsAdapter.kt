/*
 * Binds a vertical list of TvRow titles, each holding its own horizontal RecyclerView of cards.
 * Each bind gives the inner list a fresh LinearLayoutManager and a TvCardsAdapter over the row's
 * items, and every card click goes to the one onCardClick callback. updateRows swaps the whole
 * list and redraws all rows.
 */
package com.jalritra.plus.tv

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalritra.app.R
import com.jalritra.plus.model.ContentItem

class TvRowsAdapter(
    var rows: List<TvRow>,
    private val onCardClick: (ContentItem) -> Unit
) : RecyclerView.Adapter<TvRowsAdapter.RowVH>() {

    inner class RowVH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val title: TextView = itemView.findViewById(R.id.rowTitle)
        private val rowRv: RecyclerView = itemView.findViewById(R.id.rowRecycler)

        fun bind(row: TvRow) {
            title.text = row.title
            // A recycled holder gets a new layout manager and inner adapter on every bind, so no
            // card state carries over between rows.
            rowRv.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
            rowRv.adapter = TvCardsAdapter(row.items, onCardClick)
            // Decorations stack when added again, so the gap is added only the first time this
            // holder's inner list is bound.
            if (rowRv.itemDecorationCount == 0) {
                // One dp rounded down to pixels, at least 1: density 2.0 gives 2 px, and density
                // 0.75 gives 0, raised to 1.
                val gapPx = (1 * itemView.resources.displayMetrics.density).toInt().coerceAtLeast(1)
                rowRv.addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                        // Every side gets the gap, so two neighbouring cards sit 2 × gapPx apart.
                        outRect.set(gapPx, gapPx, gapPx, gapPx)
                    }
                })
            }
        }
    }

    fun updateRows(newRows: List<TvRow>) {
        rows = newRows
        // Every row is rebound, which also rebuilds each inner adapter.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowVH {
        val view = android.view.LayoutInflater.from(parent.context)
            .inflate(R.layout.item_tv_row, parent, false)
        return RowVH(view)
    }

    override fun onBindViewHolder(holder: RowVH, position: Int) {
        holder.bind(rows[position])
    }

    override fun getItemCount(): Int = rows.size
}
