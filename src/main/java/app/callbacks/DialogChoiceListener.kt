package app.callbacks

/** The same merged lambda as [DialogConfirmListener] under the name its caller uses (ReportsCallback's status choice (type 11)). */
typealias DialogChoiceListener = DialogConfirmListener
