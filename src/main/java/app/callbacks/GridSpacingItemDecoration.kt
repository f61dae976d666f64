/*
 * Adds gaps between RecyclerView grid cells, working out each item's left and right inset from its
 * column so that every column ends up the same width. Every item after the first row also gets a
 * top inset of `spacing`.
 */
package app.callbacks

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class GridSpacingItemDecoration(val spanCount: Int, val spacing: Int, val _variant: Int) : RecyclerView.ItemDecoration() {
    // Todas as variantes aplicam o mesmo espaçamento de grade
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        when (_variant) {
            // The horizontal split uses integer division. With spanCount 3 and spacing 12, column
            // 0 gets left 0 and right 8, column 1 gets 4 and 4, and column 2 gets 8 and 0. Each
            // item's insets add up to 8, and the gaps between neighbouring columns come to 12.
            // Positions 0..2 form the first row, so they get no top inset.
            0 -> { val position = parent.getChildAdapterPosition(view); val column = if (spanCount > 0) position % spanCount else 0; outRect.left = column * spacing / spanCount; outRect.right = spacing - (column + 1) * spacing / spanCount; if (position >= spanCount) { outRect.top = spacing } }
            1 -> { val position = parent.getChildAdapterPosition(view); val column = if (spanCount > 0) position % spanCount else 0; outRect.left = column * spacing / spanCount; outRect.right = spacing - (column + 1) * spacing / spanCount; if (position >= spanCount) { outRect.top = spacing } }
            2 -> { val position = parent.getChildAdapterPosition(view); val column = if (spanCount > 0) position % spanCount else 0; outRect.left = column * spacing / spanCount; outRect.right = spacing - (column + 1) * spacing / spanCount; if (position >= spanCount) { outRect.top = spacing } }
            else -> { val position = parent.getChildAdapterPosition(view); val column = if (spanCount > 0) position % spanCount else 0; outRect.left = column * spacing / spanCount; outRect.right = spacing - (column + 1) * spacing / spanCount; if (position >= spanCount) { outRect.top = spacing } }
        }
    }
}
