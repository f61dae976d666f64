package app.callbacks

/** The same merged lambda as [DismissClickListener] under the name its caller uses (PostMenuListener's cancel button). */
typealias FeedDialogClickListener = DismissClickListener
