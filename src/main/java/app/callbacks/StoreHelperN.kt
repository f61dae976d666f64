package app.callbacks

/**
 * Kind of VOD source picked on the contents config screen. JSON must stay first: the sync button
 * branches on the ordinal.
 */
enum class StoreHelperN {
    JSON,
    XTREAM
}
