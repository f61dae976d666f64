/*
 * Immutable content request: ids, creation time, status, optional title, year, poster, denial
 * reason, boost count.
 */
package app.feed

data class Pedido(
    val id: String,
    val mediaType: String,
    val contentId: Int,
    val userId: String,
    val createdAt: Long,
    val status: String,
    val title: String?,
    val year: String?,
    val posterPath: String?,
    val denialReason: String?,
    val boosts: Int
)
