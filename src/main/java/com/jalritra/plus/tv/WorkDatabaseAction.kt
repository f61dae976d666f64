package com.jalritra.plus.tv

import com.jalritra.plus.model.ContentItem

/**
 * One function object whose action depends on opcode. p1 must be a ContentItem for opcode 0, may
 * be anything for 1, and must be a j5.a_2 for the other opcodes.
 */
class WorkDatabaseAction(
    private val workSpecId: String,
    private val value: Int,
    private val opcode: Int
) : (Any?) -> Any? {

    /**
     * Only reorders the arguments. The value comes first here.
     */
    constructor(value: Int, workSpecId: String, opcode: Int) : this(workSpecId, value, opcode)

    override fun invoke(p1: Any?): Any? {
        return when (opcode) {
            0 -> TvFavoritesUtil.matchesCachedItem(value, workSpecId, p1 as ContentItem)

            1 -> TvFavoritesUtil.matchesFavoriteEntry(value, workSpecId, p1)

            // Returns null when no row matches workSpecId and the generation in value. Otherwise
            // only the first row is read.
            2 -> {
                var s: f6.g_2? = null
                val st = (p1 as j5.a_2).X("SELECT * FROM SystemIdInfo WHERE work_spec_id=? AND generation=?")
                try {
                    st.p(1, workSpecId)
                    st.d(2, value.toLong())
                    val i1 = t5.a_2.z(st, "work_spec_id")
                    val i2 = t5.a_2.z(st, "generation")
                    val i3 = t5.a_2.z(st, "system_id")
                    if (st.U()) {
                        s = f6.g_2(
                            st.Q(i1),
                            st.getLong(i2).toInt(),
                            st.getLong(i3).toInt()
                        )
                    }
                    s
                } finally {
                    // Closed in finally so the statement is released even when reading throws.
                    st.close()
                }
            }
            3 -> {
                // Sets the override to Long.MAX_VALUE, but only where the stored override
                // generation equals value.
                val st = (p1 as j5.a_2).X("UPDATE workspec SET next_schedule_time_override=9223372036854775807 WHERE (id=? AND next_schedule_time_override_generation=?)")
                try {
                    val const = value
                    st.p(1, workSpecId)
                    st.d(2, const.toLong())
                    st.U()
                } finally {
                    st.close()
                }
                Unit
            }

            else -> {
                // Any opcode other than 0 to 3 writes value as the stop_reason.
                val st = (p1 as j5.a_2).X("UPDATE workspec SET stop_reason=? WHERE id=?")
                try {
                    st.d(1, value.toLong())
                    st.p(2, workSpecId)
                    st.U()
                } finally {
                    st.close()
                }
                Unit
            }

        }
    }
}
