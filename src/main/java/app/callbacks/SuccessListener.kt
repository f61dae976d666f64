package app.callbacks

/** The same success forwarder as [SuccessListenerAdapter] (the callers give it this name too). */
typealias SuccessListener = SuccessListenerAdapter
