package app.callbacks

/** DetalhesSeriesActivity's merged callback (season chips, episode rows); it lives in app.series. */
typealias SeriesDetailCallback = app.series.SeriesCallback
