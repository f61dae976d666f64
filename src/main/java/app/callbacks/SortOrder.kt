package app.callbacks

/**
 * Orders of the sessions monitor's channel list, in the order of the sort spinner's items.
 */
enum class SortOrder {
    MOST_WATCHED,
    AZ,
    ZA
}
