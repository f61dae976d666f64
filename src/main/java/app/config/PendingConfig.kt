package app.config

/** Holds the last update-guard decision; cleared whenever a new remote config arrives. */
object PendingConfig {
    @JvmField
    @Volatile
    var cachedResult: Any? = null
}
