/*
 * Pool of d_2 slots guarded by this object's lock. b() claims a slot, and e() frees one and then
 * resumes, outside the lock, the continuations that d_2.b reports.
 */
package fd

import kotlin.coroutines.Continuation

abstract class b_2 {
    abstract fun c(): d_2<*>
    abstract fun d(): Array<d_2<*>?>

    @JvmField
    var a: Array<d_2<*>?>? = null

    @JvmField
    var b = 0

    @JvmField
    var c = 0

    @Suppress("UNCHECKED_CAST")
    fun b(): d_2<*> {
        var slot: d_2<*>
        synchronized(this) {
            var array = a
            if (array == null) {
                array = d()
                a = array
            } else if (b >= array.size) {
                array = array.copyOf(2 * array.size)
                a = array
            }
            var i = c
            do {
                slot = array[i] ?: c()
                    .also { array[i] = it }
                i++
                if (i >= array.size) i = 0
            } while (!(slot as d_2<Any>).a(this))
            c = i
            b++
        }
        return slot
    }

    @Suppress("UNCHECKED_CAST")
    fun e(slot: d_2<*>) {
        val toResume = synchronized(this) {
            b -= 1
            // Freeing the last claimed slot restarts the next search at index 0.
            if (b == 0) c = 0
            (slot as d_2<Any>).b(this)
        }
        toResume.forEach {
            it?.resumeWith(Result.success(Unit))
        }
    }
}
