package app.callbacks

/** The report was stored: reports success (true) to onDone. */
class ReportSuccessHandler(val onDone: (Any?) -> Any?, val kind: Int) : (Any?) -> Any? {
    override fun invoke(result: Any?): Any? = onDone.invoke(true)
}
