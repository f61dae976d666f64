package app.callbacks

/** A season of a series (number and name); callers use both names. */
typealias SeasonItem = SeasonInfo
