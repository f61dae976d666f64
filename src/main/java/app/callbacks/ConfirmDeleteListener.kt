package app.callbacks

/** The same merged dialog listener as [DialogClickHandler] under the name PostMenuListener uses (kind 5: delete a feed post). */
typealias ConfirmDeleteListener = DialogClickHandler
