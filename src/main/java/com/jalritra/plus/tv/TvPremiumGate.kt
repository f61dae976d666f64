package com.jalritra.plus.tv

import android.util.Log
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore

/**
 * Premium check for TV playback of premium content: the signed-in user's document
 * (users/{uid}, map "data") must hold premium == true and a "premium_expiry" Timestamp later than
 * now. Anything else, a signed-out user or a failed read, blocks with a message.
 */
object TvPremiumGate {

    const val BLOCKED_MESSAGE = "Conteúdo exclusivo para assinantes Premium."

    @JvmStatic
    fun check(onAllowed: () -> Any?, onBlocked: (String) -> Any?) {
        val user = FirebaseAuth.getInstance().currentUser
        if (user == null) {
            onBlocked(BLOCKED_MESSAGE)
            return
        }
        FirebaseFirestore.getInstance().collection("users").document(user.uid).get()
            .addOnSuccessListener(SuccessDispatcher(TvMultiHandler(5, onAllowed, onBlocked), 12))
            .addOnFailureListener(TvFailureHandler(onBlocked, 1))
    }

    @JvmStatic
    fun deliverUserResult(handler: TvMultiHandler, value: Any?) {
        handler.invoke(value)
    }

    @JvmStatic
    fun deliverConfigResult(callback: Function1<Any?, Any?>, value: Any?) {
        callback.invoke(value)
    }

    @JvmStatic
    fun onPremiumSnapshot(onAllowed: () -> Any?, onBlocked: (String) -> Any?, doc: DocumentSnapshot): Any {
        val data = doc.get("data") as? Map<*, *>
        val premium = data?.get("premium") as? Boolean ?: false
        val expiry = data?.get("premium_expiry") as? Timestamp
        if (premium && expiry != null && Timestamp.now().toDate().before(expiry.toDate())) {
            onAllowed()
        } else {
            onBlocked(BLOCKED_MESSAGE)
        }
        return Unit
    }

    @JvmStatic
    fun reportCheckError(onBlocked: (String) -> Any?, e: Exception) {
        Log.e("TvPremiumGate", "premium check failed", e)
        onBlocked("Não foi possível verificar sua assinatura.")
    }

    /** For reads that only decide extras (never premium status): a failure goes on as before. */
    @JvmStatic
    fun allowOnFailure(onContinue: () -> Any?, e: Exception) {
        Log.w("TvPremiumGate", "optional read failed", e)
        onContinue()
    }
}
