package app.chips

import androidx.recyclerview.widget.e0_2
import androidx.recyclerview.widget.u_2

/**
 * RecyclerView-internal orderings of the merged comparator [SortComparator] (prefetch tasks),
 * moved here unchanged: no project file uses these kinds, and RecyclerView does not expose the
 * classes they compare, so this class is left out of the build.
 */
class SortComparatorLibrary(@JvmField val kind: Int) : Comparator<Any?> {
    public override fun compare(obj: Any?, obj2: Any?): Int {
        when (kind) {
            1 -> return (obj as u_2).a - (obj2 as u_2).a
            // Entries with a non-null d come first, then those with a true a, then larger b, then
            // smaller c.
            2 -> {
                val first = obj as e0_2
                val second = obj2 as e0_2
                if ((first.d == null) != (second.d == null)) {
                    return if (first.d == null) 1 else -1
                }
                if (first.a != second.a) {
                    return if (first.a) -1 else 1
                }
                val bDelta = second.b - first.b
                if (bDelta != 0) {
                    return bDelta
                }
                return first.c - second.c
            }

            else -> throw IllegalArgumentException("no library ordering for kind $kind")
        }
    }
}
