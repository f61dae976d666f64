package app.callbacks

/**
 * A callback that receives a yes/no outcome (app/dispatch/TaskRunnable's default branch hands it
 * the value of a BooleanRef). No class of its own is needed: any (Boolean) -> Any? fits.
 */
typealias ProfileCallback = (Boolean) -> Any?
