package app.callback

import app.data.FirestoreDb
import com.google.firebase.firestore.model.MutableDocument
import com.google.firebase.firestore.pipeline.Expression

/**
 * Firestore-internal branches of the merged lambda [CallbackDispatcher], moved here unchanged: no
 * project file reaches these kinds, and the Firestore stand-in has none of what they name, so
 * this class is left out of the build.
 */
class CallbackDispatcherLibrary(@JvmField val target: Any, @JvmField val kind: Int) : (Any?) -> Any? {


    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        return when (kind) {
            0 -> {
                val v = target as SessionHolder
                val p = p1 as FirestoreDb
                v.firestore = p
                Unit
            }
            23 -> {
                Expression.Constant.a(target as Expression.Constant, p1 as MutableDocument)
            }
            else -> throw IllegalArgumentException("no library branch for kind $kind")
        }
    }
}
