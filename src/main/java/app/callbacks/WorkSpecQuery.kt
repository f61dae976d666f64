package app.callbacks

import com.jalritra.plus.PlayerExoActivity

/**
 * Mode 0 shifts one SRT timing line by [offsetMillis]; mode 1 loads the recently finished work specs.
 */
class WorkSpecQuery private constructor(
    val mode: Int,
    val offsetMillis: Long,
) : (Any?) -> Any? {
    /**
     * The one-argument form selects mode 1, and the two-argument form selects mode 0.
     */
    constructor(offsetMillis: Long) : this(1, offsetMillis)

    constructor(offsetMillis: Long, activity: PlayerExoActivity) : this(0, offsetMillis)

    /**
     * WorkManager's "recently finished work specs" query (work-runtime 2.11 DAO over a Room
     * SQLiteConnection). The served work-runtime 2.10.0 runs its own DAO and its WorkSpec lacks
     * 2.11's backoff_on_system_interruptions, so nothing in the app creates mode 1.
     */
    private fun invokeWorkSpecQueryMode1(connection: Any?): List<Any?> {
        throw UnsupportedOperationException("WorkManager WorkSpec DAO query: runs inside the served work-runtime")
    }

    /**
     * Groups 1 to 4 hold the start hours, minutes, seconds and milliseconds. Groups 5 to 8 hold
     * the same fields for the end.
     */
    private fun invokeWorkSpecQueryMode0(match: MatchResult): String {
        run {
            val offset = offsetMillis
            val matchResult = match
            val groups = matchResult.groupValues
            val firstCaptured = (groups.get(1) as String?)
            // parseLong throws NumberFormatException if a group is empty or not numeric.
            val hours1 = java.lang.Long.parseLong(firstCaptured)
            val groups2 = matchResult.groupValues
            val firstCaptured2 = (groups2.get(2) as String?)
            val minutes1 = java.lang.Long.parseLong(firstCaptured2)
            val groups3 = matchResult.groupValues
            val firstCaptured3 = (groups3.get(3) as String?)
            val seconds1 = java.lang.Long.parseLong(firstCaptured3)
            val groups4 = matchResult.groupValues
            val firstCaptured4 = (groups4.get(4) as String?)
            val millis1 = java.lang.Long.parseLong(firstCaptured4)
            val groups5 = matchResult.groupValues
            val firstCaptured5 = (groups5.get(5) as String?)
            val hours2 = java.lang.Long.parseLong(firstCaptured5)
            val groups6 = matchResult.groupValues
            val firstCaptured6 = (groups6.get(6) as String?)
            val minutes2 = java.lang.Long.parseLong(firstCaptured6)
            val groups7 = matchResult.groupValues
            val firstCaptured7 = (groups7.get(7) as String?)
            val seconds2 = java.lang.Long.parseLong(firstCaptured7)
            val groups8 = matchResult.groupValues
            val firstCaptured8 = (groups8.get(8) as String?)
            val millis2 = java.lang.Long.parseLong(firstCaptured8)
            // Example: 01:02:03,450 gives 3600000 + 120000 + 3000 + 450 = 3723450 ms.
            val startMs =
                (hours1 * 3600000) + (minutes1 * 60000) + (seconds1 * 1000) + millis1
            val endMs =
                (hours2 * 3600000) + (minutes2 * 60000) + (seconds2 * 1000) + millis2
            val adjStart = startMs + offset
            val adjEnd = endMs + offset
            // Shifting back past zero clamps to 0. For example, a start of 2000 ms with offset
            // -5000 becomes 0 instead of -3000.
            val clampedStart = if (adjStart < 0L) 0L else adjStart
            val clampedEnd = if (adjEnd >= 0L) adjEnd else 0L
            val startLabel = PlayerExoActivity.formatSrtTimestamp(clampedStart)
            val endLabel = PlayerExoActivity.formatSrtTimestamp(clampedEnd)
            return startLabel + " --> " + endLabel
        }
    }

    /**
     * p1 must be a MatchResult in mode 0 (mode 1 is WorkManager's own query, see above). Anything
     * else throws ClassCastException.
     */
    override operator fun invoke(p1: Any?): Any? = when (mode) {
        0 -> invokeWorkSpecQueryMode0(p1 as MatchResult)
        else -> invokeWorkSpecQueryMode1(p1)
    }
}
