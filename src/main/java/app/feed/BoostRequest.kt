package app.feed

/** One content order ("pedido") of a user; boosts is the total for the same mediaType:contentId. */
data class BoostRequest(
    val orderId: String,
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
