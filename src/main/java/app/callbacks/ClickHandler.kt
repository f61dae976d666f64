/*
 * One click listener serves three buttons. The private constructor stores the kind and five
 * untyped slots, a to e, and each public constructor fills those slots in a fixed order that
 * onClick later casts back. Kind 0 passes the user's Firestore document to FavoriteToggleCallback.
 * Kind 1 either shows IPTV data it already has, or fetches a fresh ID token for
 * ContinueWatchingItem while holding the activity's isLoading flag and disabling the row. Every
 * other kind checks the edited text and saves the comment through the sheet's repository.
 */
package app.callbacks

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.feed.CommentsSheet
import app.feed.EditResultCallback
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FirebaseFirestore
import com.jalritra.plus.DetalhesFilmeActivity
import com.jalritra.plus.ProfileActivity
import com.jalritra.plus.model.Comment
import kotlin.jvm.internal.Ref

/**
 * Merged click listener; kind picks the button:
 * 0 film details favourite button: reads the user's document, and FavoriteToggleCallback kind 1
 *   adds or removes the film;
 * 1 profile "my IPTV data" row: shows the line when its data is known, otherwise asks the
 *   server to create one (ContinueWatchingItem kind 2 with a fresh ID token);
 * 5 comment edit dialog "save": a blank text marks the field, otherwise the comment is updated
 *   (EditResultCallback kind 0) and the dialog closes.
 */
class ClickHandler private constructor(
    private val kind: Int,
    private val a: Any?,
    private val b: Any?,
    private val c: Any?,
    private val d: Any?,
    private val e: Any?,
) : View.OnClickListener {

    /**
     * The slots are filled in the order activity, firestore, user, itemRef, button. The kind is
     * passed through unchanged, and only kind 0 reaches the favourite branch.
     */
    constructor(
        activity: DetalhesFilmeActivity,
        firestore: FirebaseFirestore,
        user: FirebaseUser,
        itemRef: Ref.ObjectRef<*>,
        button: ImageView,
        kind: Int,
    ) : this(kind, activity, firestore, user, itemRef, button)

    /**
     * The kind is fixed at 1. The three string refs are read when the row is clicked, so values
     * written into them after construction still count.
     */
    constructor(
        userDataLoaded: Ref.BooleanRef,
        username: Ref.ObjectRef<String?>,
        password: Ref.ObjectRef<String?>,
        server: Ref.ObjectRef<String?>,
        activity: ProfileActivity,
    ) : this(1, userDataLoaded, username, password, server, activity)

    /**
     * Any kind other than 0 or 1 reaches the edit branch of onClick, because that branch is the
     * when's else.
     */
    constructor(
        editText: TextInputEditText,
        layout: TextInputLayout,
        sheet: CommentsSheet,
        comment: Comment,
        dialog: AlertDialog,
        kind: Int,
    ) : this(kind, editText, layout, sheet, comment, dialog)

    /**
     * The casts in onClick hold only if the object was built with the constructor that matches its
     * kind.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onClick(v: View?) {
        when (kind) {
            0 -> {
                val activity = a as DetalhesFilmeActivity
                val firestore = b as FirebaseFirestore
                val user = c as FirebaseUser
                val itemRef = d as Ref.ObjectRef<*>
                val button = e as ImageView
                firestore.collection("users").document(user.uid).get()
                    .addOnSuccessListener(SuccessListenerAdapter(FavoriteToggleCallback(itemRef, activity, user, button, firestore), 0))
                    .addOnFailureListener {
                        Toast.makeText(activity, "Erro ao acessar favoritos", Toast.LENGTH_SHORT).show()
                    }
            }
            1 -> {
                val userDataLoaded = a as Ref.BooleanRef
                val username = b as Ref.ObjectRef<String?>
                val password = c as Ref.ObjectRef<String?>
                val server = d as Ref.ObjectRef<String?>
                val activity = e as ProfileActivity
                // A token request is already running, so the click is ignored and a second request
                // never starts.
                if (activity.isLoading) return
                // Until the profile load finishes, empty fields do not yet mean the user has no
                // line.
                if (!userDataLoaded.element) {
                    Toast.makeText(activity, "Aguarde, carregando seus dados...", Toast.LENGTH_SHORT).show()
                    return
                }
                val s = server.element
                val u = username.element
                val p = password.element
                // All three values must be non-blank. For example, a server and username with a
                // blank password fall through to creating a line.
                if (!s.isNullOrBlank() && !u.isNullOrBlank() && !p.isNullOrBlank()) {
                    activity.showIptvDialog(s, u, p)
                    return
                }
                val current = FirebaseAuth.getInstance().currentUser
                if (current == null) {
                    Toast.makeText(activity, "Faça login para ver seus dados IPTV", Toast.LENGTH_SHORT).show()
                    return
                }
                // The failure listener below undoes both the loading flag and the disabled row.
                activity.isLoading = true
                (activity.binding.rowMeusDadosIptv as LinearLayout).isEnabled = false
                // Passing true forces a refreshed token instead of a cached one.
                current.getIdToken(true)
                    .addOnSuccessListener(SuccessListenerAdapter(ContinueWatchingItem(activity, username, password, server, 2), 0))
                    .addOnFailureListener {
                        activity.isLoading = false
                        (activity.binding.rowMeusDadosIptv as LinearLayout).isEnabled = true
                        Toast.makeText(activity, "Falha ao obter token.", Toast.LENGTH_SHORT).show()
                    }
            }
            else -> {
                val editText = a as TextInputEditText
                val layout = b as TextInputLayout
                val sheet = c as CommentsSheet
                val comment = d as Comment
                val dialog = e as AlertDialog
                // Null text becomes an empty string, and trimming makes whitespace-only text count
                // as empty.
                val text = editText.text?.toString()?.trim().orEmpty()
                if (text.isEmpty()) {
                    layout.error = "Escreva algo"
                    return
                }
                layout.error = null
                // The result pair ok and msg is forwarded to EditResultCallback kind 0.
                sheet.repo.editComment(sheet.postId, comment.id, text) { ok, msg -> EditResultCallback(sheet, 0).invoke(ok, msg) }
                // The dialog closes as soon as the edit request starts, without waiting for its
                // result.
                dialog.dismiss()
            }
        }
    }
}
