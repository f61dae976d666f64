package app.callbacks

import com.google.firebase.firestore.FirebaseFirestore
import decoding.NodeState
import kotlin.jvm.internal.j
import schema.FieldNode

/**
 * kind 0 looks up a user's cached value; any other kind sets the leaf flag on the bound NodeState.
 */
class UserRoleLookup(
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
            0 -> {
                val userId = p1 as String
                @Suppress("UNCHECKED_CAST")
                val callback = p2 as (Any?) -> Any?
                val cached = ReferralInviteAdapter.userCache[userId] as String?
                if (cached != null) {
                    // On a cache hit the callback runs synchronously; on a miss it runs later from
                    // the Firestore listeners.
                    callback.invoke(cached)
                } else {
                    FirebaseFirestore.getInstance().collection("users").document(userId)
                        .get()
                        .addOnSuccessListener(CallbackSuccessListener(UserLookupResultHandler(0, userId, callback), 4))
                        .addOnFailureListener(UserLookupFailureListener(1, userId, callback))
                }
                return Unit
            }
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
