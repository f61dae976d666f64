package app.callbacks

import com.google.firebase.firestore.DocumentSnapshot

/**
 * users/{uid} arrived for a name lookup (kind 0): the name (data.nome, else data.email, else the
 * uid itself) is cached in ReferralInviteAdapter.nameCache and handed to callback.
 */
class UserLookupResultHandler(val kind: Int, val userId: String, val callback: (Any?) -> Any?) : (Any?) -> Any? {
    override fun invoke(result: Any?): Any? {
        val data = (result as DocumentSnapshot).get("data") as? Map<*, *>
        val name = (data?.get("nome") as? String)?.takeIf { it.isNotBlank() }
            ?: (data?.get("email") as? String)?.takeIf { it.isNotBlank() }
            ?: userId
        ReferralInviteAdapter.nameCache[userId] = name
        return callback.invoke(name)
    }
}
