/*
 * Runs one of two actions on the series details screen, chosen by mode. Mode 0 toggles the
 * favorite state. For a signed-in, online user with a positive tmdbId, it updates the screen at
 * once and then runs a Firestore transaction on the user's document. In any other case it uses the
 * local FavoritesStore. Mode 1 opens a report dialog and hands the form to
 * SeriesReportClickListener. Any other mode only shows a Toast. Both modes read the series from
 * the intent extra "content_item".
 */
package app.callbacks

import android.widget.Toast
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.jalritra.app.R
import com.jalritra.plus.DetalhesSeriesActivity
import com.jalritra.plus.model.ContentItem
import app.ads2.FavoritesStore
import tasks.TaskResultAdapter

class DetailsSeriesAction(
    private val activity: DetalhesSeriesActivity,
    private val mode: Int
) : () -> Unit {

    override fun invoke() {
        when (mode) {
            0 -> {
                // Toggle the favorite state of the shown series
                val item = activity.intent.getSerializableExtra("content_item") as? ContentItem
                if (item == null) {
                    Toast.makeText(activity, "Conteúdo indisponível", Toast.LENGTH_SHORT).show()
                } else {
                    val currentUser = FirebaseAuth.getInstance().currentUser
                    // All three conditions are needed for the remote path. Offline mode, no
                    // signed-in user, or a tmdbId of 0 or below all fall through to the local
                    // store.
                    if (currentUser != null && !activity.offlineMode && item.tmdbId > 0) {
                        val tmdbId = item.tmdbId
                        val wasFavorite = activity.isFavorite
                        val nowFavorite = !wasFavorite
                        // The new state is shown before the transaction finishes. The success and
                        // failure listeners share the same SeriesDetailsCallback as the place to
                        // react to the result.
                        activity.isFavorite = nowFavorite
                        activity.headerAdapter.setFavorite(nowFavorite)
                        val uid = currentUser.uid
                        val firestore = FirebaseFirestore.getInstance()
                        val reference = firestore.collection("users").document(uid)
                        // wasFavorite picks the branch. A series that was not a favorite runs the
                        // transaction built with mode 2, and one that was runs it with mode 3.
                        // Each branch uses its own callback and listener mode numbers.
                        if (!wasFavorite) {
                            val callback = SeriesDetailsCallback(activity, 7)
                            val task = firestore.runTransaction(FavoriteTransaction(reference, tmdbId, 2))
                            task.addOnSuccessListener(SuccessListenerAdapter(TaskResultAdapter(callback, 10), 14))
                                .addOnFailureListener(FavoriteFailureListener(activity, uid, tmdbId, callback, 0))
                        } else {
                            val callback = SeriesDetailsCallback(activity, 8)
                            val task = firestore.runTransaction(FavoriteTransaction(reference, tmdbId, 3))
                            task.addOnSuccessListener(SuccessListenerAdapter(TaskResultAdapter(callback, 11), 15))
                                .addOnFailureListener(FavoriteFailureListener(activity, uid, tmdbId, callback, 1))
                        }
                    } else {
                        // On the local path, the state comes from toggleFavorite's return value
                        // and not from flipping isFavorite, so the screen follows whatever the
                        // store recorded.
                        val nowFavorite = FavoritesStore.toggleFavorite(activity, item)
                        activity.isFavorite = nowFavorite
                        activity.headerAdapter.setFavorite(nowFavorite)
                    }
                }
            }
            1 -> {
                // When the item is missing here, nothing happens; no Toast is shown, unlike in
                // mode 0.
                val item = activity.intent.getSerializableExtra("content_item") as? ContentItem
                if (item != null) {
                    val dialogView = activity.layoutInflater.inflate(R.layout.dialog_report, null)
                    val checkPlayerTrava = dialogView.findViewById<MaterialCheckBox>(R.id.checkPlayerTrava)
                    val checkPlayerNaoFunciona = dialogView.findViewById<MaterialCheckBox>(R.id.checkPlayerNaoFunciona)
                    val checkConteudoIncorreto = dialogView.findViewById<MaterialCheckBox>(R.id.checkConteudoIncorreto)
                    val inputDescricao = dialogView.findViewById<TextInputEditText>(R.id.inputDescricao)
                    val btnCancelar = dialogView.findViewById<MaterialButton>(R.id.btnCancelar)
                    val btnEnviar = dialogView.findViewById<MaterialButton>(R.id.btnEnviar)

                    val dialogBuilder = MaterialAlertDialogBuilder(activity, 0).setView(dialogView)
                    dialogBuilder.setCancelable(true)
                    val dialog = dialogBuilder.create()

                    btnCancelar.setOnClickListener(DialogButtonListener(dialog, 1))
                    // The send listener gets the description field, the series item, all three
                    // checkboxes and the dialog, so it can read the form and close the dialog
                    // itself.
                    btnEnviar.setOnClickListener(
                        SeriesReportClickListener(
                            inputDescricao,
                            activity,
                            item,
                            activity,
                            checkPlayerTrava,
                            checkPlayerNaoFunciona,
                            checkConteudoIncorreto,
                            dialog
                        )
                    )
                    // Both buttons are wired before the dialog is shown.
                    dialog.show()
                }
            }
            else -> {
                // Reached for every mode other than 0 and 1.
                Toast.makeText(activity, "Anúncio indisponível. Tente novamente em instantes.", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
