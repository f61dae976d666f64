/*
 * Orders Comparable values naturally when a is 0, and in reverse for any other value.
 */
package fc

class b_2(val a: Int) : Comparator<Comparable<Any>> {
    override fun compare(a: Comparable<Any>, b: Comparable<Any>): Int =
        when (this.a) {
            0 -> a.compareTo(b)
            else -> b.compareTo(a)
        }

    /**
     * Returns the opposite shared instance instead of wrapping this one.
     */
    override fun reversed(): Comparator<Comparable<Any>> =
        when (a) {
            0 -> c
            else -> b
        }

    companion object {
        @JvmField
        val b: b_2 = b_2(0)

        @JvmField
        val c: b_2 = b_2(1)
    }
}
