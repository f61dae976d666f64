package app.callbacks

/** A season entry as the season picker hands it on: its id and label. */
data class SeriesSeasonItem(val id: Int, val name: String)
