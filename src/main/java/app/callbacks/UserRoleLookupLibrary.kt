package app.callbacks

import com.google.firebase.firestore.FirebaseFirestore
import decoding.NodeState
import kotlin.jvm.internal.j
import schema.FieldNode

/**
 * kind 0 looks up a user's cached value; any other kind sets the leaf flag on the bound NodeState.
 */
class UserRoleLookupLibrary(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    private val kind: Int
) : j(arity, boundReceiver, owner, name, signature, flags), (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            // Answers from the cache, otherwise reads the user's document
            else -> {
                val child = p1 as FieldNode
                val pairIndex = (p2 as Number).toInt()
                val state = this.receiver as NodeState
                // Example: a pair that is not optional and whose child is nullable counts as a
                // leaf; every other combination does not.
                val isLeaf = !child.isOptional(pairIndex) && child.childAt(pairIndex).isNullable()
                state.leaf = isLeaf
                return isLeaf
            }
        }
    }
}
