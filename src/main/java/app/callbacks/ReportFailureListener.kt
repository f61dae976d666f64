package app.callbacks

import android.util.Log
import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.SetOptions

/**
 * The update of reports/all failed (typically because the document does not exist yet): the
 * entry is written with a merging set instead, and onDone hears true or false.
 */
class ReportFailureListener(
    val entry: Map<String, Any?>,
    val kind: Int,
    val docRef: DocumentReference,
    val onDone: (Any?) -> Any?
) : OnFailureListener {
    override fun onFailure(e: Exception) {
        Log.w("Report", "update failed, creating document", e)
        docRef.set(mapOf("data" to FieldValue.arrayUnion(entry)), SetOptions.merge())
            .addOnSuccessListener { onDone.invoke(true) }
            .addOnFailureListener { onDone.invoke(false) }
    }
}
