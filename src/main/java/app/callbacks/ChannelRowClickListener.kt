/*
 * Moves a row view one slot up (kind 0) or one slot down (kind 1) inside its parent LinearLayout,
 * or removes it from the parent for any other kind.
 */
package app.callbacks

import android.view.View
import android.widget.LinearLayout

class ChannelRowClickListener(private val parentLayout: LinearLayout, private val childLayout: LinearLayout, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val idx = parentLayout.indexOfChild(childLayout)
                // An index of -1 means the row is no longer in the parent, and a row already at
                // index 0 cannot move up, so both cases do nothing.
                if (idx != -1 && idx - 1 >= 0 && idx - 1 < parentLayout.childCount) {
                    parentLayout.removeViewAt(idx)
                    parentLayout.addView(childLayout, idx - 1)
                }
            }
            1 -> {
                val idx = parentLayout.indexOfChild(childLayout)
                if (idx != -1 && idx + 1 >= 0 && idx + 1 < parentLayout.childCount) {
                    // After the removal the parent has one child fewer, so idx + 1 is still a
                    // valid insert slot. For example, with 3 children and the row at 1, removing
                    // leaves 2 children and inserting at 2 puts it last.
                    parentLayout.removeViewAt(idx)
                    parentLayout.addView(childLayout, idx + 1)
                }
            }
            else -> {
                parentLayout.removeView(childLayout)
            }
        }
    }
}
