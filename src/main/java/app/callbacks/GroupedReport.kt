package app.callbacks

/**
 * One grouped entry: the group key, the media it belongs to, how many
 * entries were merged, their distinct statuses, a sample entry and the ids.
 */
data class GroupedReport(
    val key: String,
    val mediaType: String,
    val contentId: Long,
    val count: Int,
    val uniqueStatuses: Set<String>,
    val sample: Report,
    val ids: List<String>
)
