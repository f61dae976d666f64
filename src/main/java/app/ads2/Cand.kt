/*
 * Immutable record of an id, a name and three flags, whose toString lists every field.
 */
package app.ads2

data class Cand(
    val id: Long,
    val name: String,
    val isSrt: Boolean,
    val hearingImpaired: Boolean,
    val trusted: Boolean
) {
    override fun toString(): String =
        "Cand(id=$id, name=$name, isSrt=$isSrt, hearingImpaired=$hearingImpaired, trusted=$trusted)"
}
