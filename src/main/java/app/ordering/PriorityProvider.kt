package app.ordering

/** Gives each item a sort priority; lower values sort first (SortComparator's default kind). */
interface PriorityProvider {
    fun priorityOf(item: Any?): Int
}
