package app.callbacks

/** The same merged lambda as [AdsListSubmitter] under the name its caller uses (RecommendationLoader's home rows (kinds 0 and 2)). */
typealias ListUpdateAction = AdsListSubmitter
