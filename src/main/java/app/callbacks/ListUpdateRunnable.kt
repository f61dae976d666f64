package app.callbacks

/** The same merged lambda as [BackgroundTask2] under the name its caller uses (SeriesCallback's series list (kind 6)). */
typealias ListUpdateRunnable = BackgroundTask2
