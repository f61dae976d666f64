package app.ads

/**
 * Wraps a no-argument callback so it can be handed on as a plain `() -> Unit` (main-thread posts,
 * ad and token failure paths). [kind] only tells the call sites apart; every kind runs [action].
 */
class Callback2(
    @JvmField val kind: Int,
    @JvmField val action: Function0<*>
) : () -> Unit {
    override fun invoke() {
        action.invoke()
    }
}
