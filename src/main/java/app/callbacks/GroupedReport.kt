package app.callbacks

/**
 * One grouped entry: the group key, the media it belongs to, how many
 * entries were merged, their distinct statuses, a sample entry and the ids.
 */
data class GroupedReport(
    @JvmField val key: String,
    @JvmField val mediaType: String,
    @JvmField val contentId: Long,
    @JvmField val count: Int,
    @JvmField val uniqueStatuses: Set<String>,
    @JvmField val sample: Report,
    @JvmField val ids: List<String>
)
