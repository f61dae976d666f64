package app.download

/** One row of the downloads list: a film ([MovieItem]) or a whole series ([SeriesItem]). */
sealed class ListEntry
