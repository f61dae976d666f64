/*
 * Holds one report record; adminNote, season and episode are its only nullable fields.
 */
package app.callbacks

data class Report(
    val id: String,
    val tipo: String,
    val mediaType: String,
    val contentId: Long,
    val descricao: String,
    val reporterId: String,
    val createdAt: Long,
    val status: String,
    val adminNote: String?,
    val season: Int?,
    val episode: Int?
)
