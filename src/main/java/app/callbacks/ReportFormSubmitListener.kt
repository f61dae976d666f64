/*
 * Submits a content report from the movie details dialog. On click, it collects the labels of the
 * checked boxes and the trimmed description. It refuses to send when both are empty. Otherwise it
 * appends one report map to the "data" array of the single Firestore document reports/all.
 * CallbackDispatcher, built with the activity and dialog, is handed to both the success and the
 * failure handler.
 */
package app.callbacks

import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldValue
import com.google.firebase.firestore.FirebaseFirestore
import com.jalritra.plus.DetalhesFilmeActivity
import com.jalritra.plus.model.ContentItem
import app.ads.CallbackDispatcher
import java.util.UUID

class ReportFormSubmitListener(
    private val descriptionInput: TextInputEditText,
    private val activity: DetalhesFilmeActivity,
    private val mediaType: String,
    private val item: ContentItem,
    activity2: DetalhesFilmeActivity,
    private val stutterCheck: MaterialCheckBox,
    private val lagCheck: MaterialCheckBox,
    private val wrongContentCheck: MaterialCheckBox,
    private val dialog: AlertDialog
) : View.OnClickListener {

    override fun onClick(view: View) {
        val selectedOptions = mutableListOf<String>()
        if (stutterCheck.isChecked) selectedOptions += "O player está travando"
        if (lagCheck.isChecked) selectedOptions += "O player não funciona"
        if (wrongContentCheck.isChecked) selectedOptions += "O conteúdo está incorreto"
        // A null text becomes an empty string, and whitespace-only input counts as empty.
        val description = descriptionInput.text?.toString()?.trim().orEmpty()

        if (selectedOptions.isEmpty() && description.isEmpty()) {
            Toast.makeText(
                activity,
                "Selecione uma opção ou escreva uma descrição",
                Toast.LENGTH_SHORT
            ).show()
            return
        }

        val auth = FirebaseAuth.getInstance()
        // Reports from users who are not signed in are stored under "anonimo".
        val uid = auth.currentUser?.uid ?: "anonimo"
        val reportData = hashMapOf(
            "id" to UUID.randomUUID().toString(),
            "tipo" to (if (selectedOptions.isNotEmpty()) selectedOptions.joinToString(", ") else "outro"),
            "mediaType" to (if (mediaType.isBlank()) "movie" else mediaType),
            "contentId" to item.tmdbId,
            "descricao" to description,
            "reporterId" to uid,
            "createdAt" to System.currentTimeMillis(),
            "status" to "pendente"
        )

        val onDone = CallbackDispatcher(12, activity, dialog)
        val docRef = FirebaseFirestore.getInstance().collection("reports").document("all")
        // Firestore update fails if reports/all does not exist. The failure listener receives the
        // report map and the document reference.
        docRef.update("data", FieldValue.arrayUnion(reportData))
            .addOnSuccessListener(SuccessListenerAdapter(ReportSuccessHandler(onDone, 0), 5))
            .addOnFailureListener(ReportFailureListener(reportData, 0, docRef, onDone))
    }
}
