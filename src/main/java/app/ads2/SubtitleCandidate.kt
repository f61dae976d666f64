package app.ads2

/**
 * One subtitle file offered for the playing title. The picker orders candidates by SRT first,
 * then trusted uploads, then without hearing-impaired marks, then by name.
 */
data class SubtitleCandidate(
    val name: String,
    val url: String,
    val language: String?,
    val isSrt: Boolean,
    val hearingImpaired: Boolean,
    val trusted: Boolean
)
