package app.callbacks

/** The same merged lambda as [SearchItem] under the name its caller uses (ContentItemClickListener's search result rows). */
typealias OrderItem = SearchItem
