package app.util

/** PlayerChannelActivity names the retry task's type this way; it is [ShowResponseCodeTask]. */
typealias RecoverPasswordAction = ShowResponseCodeTask
