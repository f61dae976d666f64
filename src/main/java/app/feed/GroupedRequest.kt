package app.feed

/**
 * Pedido agrupado por midia (tipo + contentId).
 *
 * Carrega dados de exibicao comuns (titulo, poster, ano) e o "summary" de solicitantes.
 */
data class GroupedRequest(
    val mediaType: String,
    val contentId: Int,
    val count: Int,
    val boosts: Int,
    val statusSummary: String,
    val title: String?,
    val year: String?,
    val posterPath: String?,
    val latestTs: Long?,
    val denialReason: String?,
    val hasPremium: Boolean,
    val requesterSummary: String?
) {
    /**
     * Replaces the generated data-class string only to print the label GroupedPedido; every
     * property is listed by hand, so add new properties here too.
     */
    override fun toString(): String =
        "GroupedPedido(mediaType=$mediaType, contentId=$contentId, count=$count, boosts=$boosts, " +
            "statusSummary=$statusSummary, title=$title, year=$year, posterPath=$posterPath, " +
            "latestTs=$latestTs, denialReason=$denialReason, hasPremium=$hasPremium, " +
            "requesterSummary=$requesterSummary)"
}
