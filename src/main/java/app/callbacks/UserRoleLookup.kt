package app.callbacks

import com.google.firebase.firestore.FirebaseFirestore
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * kind 0 looks up a user's cached value; any other kind is a serialization-library step (an
 * element marker reading whether a missing element is a null leaf) that no dependency of this
 * build provides.
 */
class UserRoleLookup(
    arity: Int,
    boundReceiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    private val kind: Int
) : FunctionReferenceImpl(arity, boundReceiver, owner, name, signature, flags), (Any?, Any?) -> Any? {
    override fun invoke(p1: Any?, p2: Any?): Any? {
        when (kind) {
            // Answers from the cache, otherwise reads the user's document
            0 -> {
                val userId = p1 as String
                @Suppress("UNCHECKED_CAST")
                val callback = p2 as (Any?) -> Any?
                val cached = ReferralInviteAdapter.nameCache[userId] as String?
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
                throw UnsupportedOperationException("serialization element marker: library not in this build")
            }
        }
    }
}
