package app.feed

/** A row of the feed lists: any model object, or a marker from [ListMarkers]. */
typealias ListItem = Any

/** Marker rows the list adapters place between content rows. */
object ListMarkers {
    /** A native ad slot. */
    @JvmField
    val AD = Any()

    /** Ad slot of the film grid. */
    @JvmField
    val movieAdSlot = Any()

    /** Ad slot of the series grid. */
    @JvmField
    val seriesAdSlot = Any()
}

/** The placeholder row of a content list (shown while a page loads). */
object PlaceholderStore
