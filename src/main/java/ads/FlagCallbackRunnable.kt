package ads

/** Delivers the remote flag to its callback (posted to the main thread by TokenManager). */
class FlagCallbackRunnable(val callback: (Boolean) -> Unit, val flag: Boolean, val kind: Int) : () -> Unit {
    override fun invoke() {
        callback.invoke(flag)
    }
}
