/*
 * Runs one of five actions chosen by opcode. Two are matchers in TvFavoritesUtil; the others are a
 * lookup and two updates against WorkManager tables through the SupportSQLiteDatabase given as the
 * argument. The two captured values are a work spec id and an integer, which is used as generation
 * or stop reason in the database actions and passed through to the matchers.
 */
package com.jalritra.plus.tv

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.work.impl.model.SystemIdInfo
import com.jalritra.plus.model.ContentItem

/**
 * One function object whose action depends on opcode. p1 must be a ContentItem for opcode 0, may
 * be anything for 1, and must be a SupportSQLiteDatabase for the other opcodes.
 */
class WorkDatabaseAction(
    private val workSpecId: String,
    private val value: Int,
    private val opcode: Int
) : (Any?) -> Any? {

    /**
     * Builds the same fields with the first two parameters swapped. Kotlin picks the constructor
     * by whether the first argument is an Int or a String.
     */
    constructor(value: Int, workSpecId: String, opcode: Int) : this(workSpecId, value, opcode)

    override fun invoke(p1: Any?): Any? {
        return when (opcode) {
            0 -> TvFavoritesUtil.matchesCachedItem(value, workSpecId, p1 as ContentItem)

            1 -> TvFavoritesUtil.matchesFavoriteEntry(value, workSpecId, p1)

            // Returns the first SystemIdInfo row for workSpecId at generation value, or null when
            // none matches; extra rows are ignored.
            2 -> {
                var s: SystemIdInfo? = null
                val st = (p1 as SupportSQLiteDatabase).query("SELECT * FROM SystemIdInfo WHERE work_spec_id=? AND generation=?", arrayOf<Any?>(workSpecId, value))
                try {
                    // These throw IllegalArgumentException when a column is missing, and finally
                    // still closes the cursor.
                    val i1 = st.getColumnIndexOrThrow("work_spec_id")
                    val i2 = st.getColumnIndexOrThrow("generation")
                    val i3 = st.getColumnIndexOrThrow("system_id")
                    if (st.moveToFirst()) {
                        s = SystemIdInfo(
                            st.getString(i1),
                            st.getLong(i2).toInt(),
                            st.getLong(i3).toInt()
                        )
                    }
                    s
                } finally {
                    st.close()
                }
            }
            3 -> {
                // Changes rows only when both the id and the stored override generation equal the
                // captured values, so a row holding any other generation is left as is.
                val st = (p1 as SupportSQLiteDatabase).compileStatement("UPDATE workspec SET next_schedule_time_override=9223372036854775807 WHERE (id=? AND next_schedule_time_override_generation=?)")
                try {
                    val const = value
                    st.bindString(1, workSpecId)
                    st.bindLong(2, const.toLong())
                    st.executeUpdateDelete()
                } finally {
                    st.close()
                }
                Unit
            }

            else -> {
                // Writes value as the stop reason of the matching work spec; zero matching rows is
                // not an error.
                val st = (p1 as SupportSQLiteDatabase).compileStatement("UPDATE workspec SET stop_reason=? WHERE id=?")
                try {
                    st.bindLong(1, value.toLong())
                    st.bindString(2, workSpecId)
                    st.executeUpdateDelete()
                } finally {
                    st.close()
                }
                // Both update branches return Unit, not the affected row count.
                Unit
            }

        }
    }
}
