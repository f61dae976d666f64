package y5

import java.util.concurrent.CancellationException

/** Ends a running worker's job; a carries the stop reason handed to ListenableWorker.stop. */
class v_2(@JvmField val a: Int) : CancellationException("Worker stopped: reason $a")
