package app.feed

/**
 * Pedido agrupado por midia (tipo + contentId).
 *
 * Carrega dados de exibicao comuns (titulo, poster, ano) e o "summary" de solicitantes.
 */
data class GroupedRequest(
    @JvmField val mediaType: String,
    @JvmField val contentId: Int,
    @JvmField val count: Int,
    @JvmField val boosts: Int,
    @JvmField val statusSummary: String,
    @JvmField val title: String?,
    @JvmField val year: String?,
    @JvmField val posterPath: String?,
    @JvmField val latestTs: Long?,
    @JvmField val denialReason: String?,
    @JvmField val hasPremium: Boolean,
    @JvmField val requesterSummary: String?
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
