package app.callbacks

/** Hands a loaded search page (items, total) to its callback on the thread that runs it. */
class ResultHandler(
    val callback: (Any?, Any?) -> Any?,
    val items: List<*>,
    val total: Int,
    val kind: Int
) : Runnable {
    override fun run() {
        callback.invoke(items, total)
    }
}
