/*
 * Acts as a one-argument predicate whose test is chosen by kind and whose answer is a Boolean
 * boxed as Any?. Kinds 0 and 1 inspect a map's tmdbId and type entries, and kinds 2 to 9 read a
 * ContentItem's Ano string as a year. For every item, each even year kind answers the exact
 * opposite of the odd kind just above it. A list split by, say, kind 3 and then kind 2 therefore
 * puts each item in exactly one part. Callers wrap it in a lambda and cast the result back to
 * Boolean.
 */
package app.callbacks

import com.jalritra.plus.model.ContentItem

/**
 * Behaviour depends on kind. Kinds 0 and 1 match a map by tmdbId and type, kinds 2 to 9 test a
 * ContentItem's year against targetValue; other kinds were WorkManager's work-spec query.
 */
class ContentFilter(
    val targetValue: Int,
    val kind: Int
) : (Any?) -> Any? {
    /**
     * The value must suit the kind. Kinds 2 to 9 throw ClassCastException unless given a
     * ContentItem. Kinds 0 and 1 accept anything and
     * answer false for a non-map.
     */
    override fun invoke(value: Any?): Any? {
        // Even year kinds (2..8) keep items outside the year, odd ones (3..9) items within it.
        return when (kind) {
            // tmdbId may be any Number, and both sides are compared as Long, so a Double 550.7
            // truncates to 550 and matches targetValue 550. A missing or non-numeric tmdbId, or a
            // value that is not a map, gives false.
            0 -> {
                val map = value as? Map<*, *>
                val matches: Any? = if (map != null) {
                    val tmdbId = map["tmdbId"]
                    val number = tmdbId as? Number
                    if (number != null && number.toLong() == targetValue.toLong()) map["type"] == "movie" else (false as Any?)
                } else {
                    false as Any?
                }
                matches as Boolean
            }
            // Same test as kind 0, but the matched map's type entry must equal series.
            1 -> {
                val map = value as? Map<*, *>
                val matches: Any? = if (map != null) {
                    val tmdbId = map["tmdbId"]
                    val number = tmdbId as? Number
                    if (number != null && number.toLong() == targetValue.toLong()) map["type"] == "series" else (false as Any?)
                } else {
                    false as Any?
                }
                matches as Boolean
            }
            // A missing Ano, or one that toIntOrNull cannot parse, counts as not matching the year
            // and yields true. With targetValue 2020, Ano "2019" gives true and "2020" gives
            // false.
            2 -> {
                val item = value as ContentItem
                val ano = item.Ano
                if (ano == null) {
                    !false
                } else {
                    val integer = ano.toIntOrNull()
                    if (integer == null) {
                        !false
                    } else {
                        !(integer == targetValue)
                    }
                }
            }
            // With targetValue 2020, Ano "2020" gives true. An unparsable Ano gives a null
            // integer, and null == targetValue is false, so it agrees with the null-Ano branch.
            3 -> {
                val item = value as ContentItem
                val ano = item.Ano
                if (ano != null) {
                    val integer = ano.toIntOrNull()
                    val matches = integer == targetValue
                    matches as Boolean
                } else {
                    false as Any? as Boolean
                }
            }
            // Same logic as kind 2, as are kinds 6 and 8.
            4 -> {
                val item = value as ContentItem
                val ano = item.Ano
                if (ano == null) {
                    !false
                } else {
                    val integer = ano.toIntOrNull()
                    if (integer == null) {
                        !false
                    } else {
                        !(integer == targetValue)
                    }
                }
            }
            // Same logic as kind 3, as are kinds 7 and 9.
            5 -> {
                val item = value as ContentItem
                val ano = item.Ano
                if (ano != null) {
                    val integer = ano.toIntOrNull()
                    val matches = integer == targetValue
                    matches as Boolean
                } else {
                    false as Any? as Boolean
                }
            }
            6 -> {
                val item = value as ContentItem
                val ano = item.Ano
                if (ano == null) {
                    !false
                } else {
                    val integer = ano.toIntOrNull()
                    if (integer == null) {
                        !false
                    } else {
                        !(integer == targetValue)
                    }
                }
            }
            7 -> {
                val item = value as ContentItem
                val ano = item.Ano
                if (ano != null) {
                    val integer = ano.toIntOrNull()
                    val matches = integer == targetValue
                    matches as Boolean
                } else {
                    false as Any? as Boolean
                }
            }
            8 -> {
                val item = value as ContentItem
                val ano = item.Ano
                if (ano == null) {
                    !false
                } else {
                    val integer = ano.toIntOrNull()
                    if (integer == null) {
                        !false
                    } else {
                        !(integer == targetValue)
                    }
                }
            }
            9 -> {
                val item = value as ContentItem
                val ano = item.Ano
                if (ano != null) {
                    val integer = ano.toIntOrNull()
                    val matches = integer == targetValue
                    matches as Boolean
                } else {
                    false as Any? as Boolean
                }
            }
            else -> {
                // WorkManager's own query for unscheduled work specs (library code merged here:
                // the Room DAO reading workspec rows). The served WorkManager runs its own copy,
                // and no caller here builds this kind.
                throw UnsupportedOperationException("ContentFilter kind $kind")
            }
        }
    }
}
