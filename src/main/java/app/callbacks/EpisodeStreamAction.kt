package app.callbacks

/** The same merged lambda as [SeriesActionInvoker] under the name its caller uses (SeriesPlayAction's proxy episode play (kind 1)). */
typealias EpisodeStreamAction = SeriesActionInvoker
