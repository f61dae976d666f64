package app.callbacks

import android.util.Log

/**
 * Kind 0 logs the saved FCM token and ignores p1. Kinds 1 to 15 were WorkManager's DAO statements
 * (see below). Any other kind needs p1 to be a String and prefixes it with value.
 */
class WorkDatabaseQuery(
    val value: String,
    val kind: Int
) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> {
                Log.d("FCM", "Token saved for " + value)
                Unit
            }
            // Kinds 1 to 15 are WorkManager's WorkSpec DAO statements (work-runtime 2.11 over a Room
            // SQLiteConnection). The served work-runtime 2.10.0 runs its own DAO and its WorkSpec
            // lacks 2.11's backoff_on_system_interruptions, so nothing in the app creates these kinds.
            in 1..15 -> throw UnsupportedOperationException("WorkManager DAO statement: runs inside the served work-runtime")
            else -> {
                // Linhas em branco ficam com a mais longa entre elas e o prefixo; as demais recebem o prefixo.
                val s = p1 as String
                var str = value
                if (s.isBlank()) {
                    // Example: s of three spaces with value "> " returns the three spaces. When
                    // the lengths tie, s wins.
                    str = if (s.length >= value.length) s else value
                } else {
                    // Non-blank text gets value as its prefix.
                    str = value + s
                }
                return str
            }
        }
    }
}
