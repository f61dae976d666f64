/*
 * Serves as four different callbacks for the movie details screen's favorite button, and the
 * constructor's parameter order alone sets which one through kind. A kind-0 instance reads the
 * favorites document, shows the on or off icon and attaches a ClickHandler. A kind-1 instance
 * rereads the document and runs a FavoriteTransaction on users/{uid}, passing 0 to remove or 1 to
 * add, with a kind-2 or kind-3 instance for the outcome. That instance shows a toast, calls
 * refreshFavorite and re-enables the button the click disabled.
 */
package app.callbacks

import android.util.Log
import android.widget.ImageView
import android.widget.Toast
import app.functions.SuccessForwarder
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.jalritra.app.R
import com.jalritra.plus.DetalhesFilmeActivity
import com.jalritra.plus.model.ContentItem
import kotlin.jvm.internal.Ref

// Callbacks da tela de detalhes do filme: leitura dos favoritos, clique e resultado de adicionar/remover
internal class FavoriteToggleCallback : (Any?) -> Unit {
    // 0: favoritos lidos, 1: clique no botão, 2: remoção concluída, 3: adição concluída
    private val kind: Int
    private val activity: DetalhesFilmeActivity
    private val favoriteButton: ImageView
    private val firestore: FirebaseFirestore
    private val user: FirebaseUser
    /**
     * Kinds 0 and 1 cast element to ContentItem, so a null or other value there throws.
     */
    private val itemRef: Ref.ObjectRef<*>

    /**
     * The order (activity, button, firestore, user, itemRef) gives kind 3, the add-result
     * callback; the constructors differ only in order, so swapped arguments pick another kind.
     */
    constructor(
        activity: DetalhesFilmeActivity,
        favoriteButton: ImageView,
        firestore: FirebaseFirestore,
        user: FirebaseUser,
        itemRef: Ref.ObjectRef<*>
    ) {
        kind = 3
        this.activity = activity
        this.favoriteButton = favoriteButton
        this.firestore = firestore
        this.user = user
        this.itemRef = itemRef
    }

    /**
     * Kinds 0 and 1 expect a DocumentSnapshot and kinds 2 and 3 a Boolean, so any other result
     * fails the cast. Kind 3 has no branch in the when and runs the code after it.
     */
    override fun invoke(result: Any?) {
        when (kind) {
            0 -> {
                val document = result as DocumentSnapshot
                val manager = DetalhesFilmeActivity.requestCode
                // A missing 'data' map or 'favoritos' list, or a value of another type, becomes
                // null and ends as an empty list, which reads as not favorite; non-map entries are
                // dropped.
                val generalList = document["data"] as? Map<*, *>
                val rawFavorites = generalList?.get("favoritos") as? List<*>
                val favorites: List<Map<*, *>> =
                    rawFavorites?.mapNotNull { it as? Map<*, *> } ?: emptyList()
                Log.d("DetalhesFilmeLog", "Favoritos lidos: $favorites")
                // An entry matches only if its tmdbId is a Number equal as Long and its type is
                // exactly 'movie'; e.g. {tmdbId: 550, type: 'movie'} matches an item with tmdbId
                // 550, while tmdbId '550' as a string, or type 'tv', does not.
                val isAlreadyFavorite =
                    favorites.any {
                        (it["tmdbId"] as? Number)?.toLong() == (itemRef.element as ContentItem).tmdbId.toLong() && it["type"] == "movie"
                    }
                if (isAlreadyFavorite) {
                    activity.binding.fourth!!.setImageResource(R.drawable.favorito_on)
                } else {
                    activity.binding.fourth!!.setImageResource(R.drawable.favorito_off)
                }
                // The click handler is only attached here, after the favorites are read and the
                // icon set.
                activity.binding.fourth!!
                    .setOnClickListener(
                        ClickHandler(
                            activity,
                            firestore,
                            user,
                            itemRef,
                            favoriteButton,
                            0
                        )
                    )
                return Unit
            }

            // Repeats the same lookup on the snapshot this instance receives, so the add-or-remove
            // choice follows that document, not the icon shown.
            1 -> {
                val document = result as DocumentSnapshot
                val manager = DetalhesFilmeActivity.requestCode
                val generalList = document["data"] as? Map<*, *>
                val rawFavorites = generalList?.get("favoritos") as? List<*>
                val favorites: List<Map<*, *>> =
                    rawFavorites?.mapNotNull { it as? Map<*, *> } ?: emptyList()
                val isAlreadyFavorite =
                    favorites.any {
                        (it["tmdbId"] as? Number)?.toLong() == (itemRef.element as ContentItem).tmdbId.toLong() && it["type"] == "movie"
                    }
                if (isAlreadyFavorite) {
                    Log.d(
                        "DetalhesFilmeLog",
                        "Clicou para remover favorito (tmdbId=" + (itemRef.element as ContentItem).tmdbId + ")"
                    )
                    // Disabled before the transaction so further taps cannot start another one;
                    // the result callback calls setEnabled(true).
                    activity.binding.fourth!!.setEnabled(false)
                    val uid = user.uid
                    val tmdbId = (itemRef.element as ContentItem).tmdbId
                    // This order makes a kind-2 instance for the removal outcome; the same
                    // instance goes to both the success and the failure listener.
                    val callback = FavoriteToggleCallback(
                        activity,
                        firestore,
                        user,
                        itemRef,
                        favoriteButton
                    )
                    // The transaction uses the default FirebaseFirestore instance, not the
                    // firestore field, and flag 0 on this removal branch.
                    val instance = FirebaseFirestore.getInstance()
                    instance.runTransaction(FavoriteTransaction(instance.collection("users").document(uid), tmdbId, 0)).addOnSuccessListener(
                        OnSuccessListeners(
                            SuccessForwarder(callback, 7),
                            7
                        )
                    ).addOnFailureListener(TaskLoaderCallback(callback, 3))
                } else {
                    Log.d(
                        "DetalhesFilmeLog",
                        "Clicou para adicionar favorito (tmdbId=" + (itemRef.element as ContentItem).tmdbId + ")"
                    )
                    activity.binding.fourth!!.setEnabled(false)
                    val uid = user.uid
                    val tmdbId = (itemRef.element as ContentItem).tmdbId
                    val callback = FavoriteToggleCallback(
                        activity,
                        favoriteButton,
                        firestore,
                        user,
                        itemRef
                    )
                    val instance = FirebaseFirestore.getInstance()
                    // Flag 1 on this add branch, with codes 8 and 4 for success and failure,
                    // against 7 and 3 when removing; the callback is the kind-3 instance built
                    // above.
                    instance.runTransaction(FavoriteTransaction(instance.collection("users").document(uid), tmdbId, 1)).addOnSuccessListener(
                        OnSuccessListeners(
                            SuccessForwarder(callback, 8),
                            8
                        )
                    ).addOnFailureListener(TaskLoaderCallback(callback, 4))
                }
                return Unit
            }

            // true shows the success toast and false the error toast; in both cases
            // refreshFavorite runs and the button is re-enabled.
            2 -> {
                val result = result as Boolean
                val manager = DetalhesFilmeActivity.requestCode
                if (result as Boolean) {
                    Toast.makeText(
                        activity,
                        "Removido dos favoritos",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    Toast.makeText(
                        activity,
                        "Erro ao remover favorito",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                DetalhesFilmeActivity.refreshFavorite(
                    activity, favoriteButton, firestore, user, itemRef
                )
                activity.binding.fourth!!.setEnabled(true)
                activity.binding.fourth!!.setImageResource(R.drawable.favorito_off)
                return Unit
            }
        }
        // Only kind 3 reaches here: the add outcome, with the add messages, re-enabling
        // favoriteButton and showing the on icon.
        val result = result as Boolean
        val manager = DetalhesFilmeActivity.requestCode
        if (result as Boolean) {
            Toast.makeText(
                activity,
                "Adicionado aos favoritos",
                Toast.LENGTH_SHORT
            ).show()
        } else {
            Toast.makeText(
                activity,
                "Erro ao adicionar favorito",
                Toast.LENGTH_SHORT
            ).show()
        }
        DetalhesFilmeActivity.refreshFavorite(
            activity, favoriteButton, firestore, user, itemRef
        )
        favoriteButton.setEnabled(true)
        activity.binding.fourth!!.setImageResource(R.drawable.favorito_on)
        return Unit
    }

    /**
     * The order (activity, firestore, user, itemRef, button) gives kind 2, the removal-result
     * callback.
     */
    constructor(
        activity: DetalhesFilmeActivity,
        firestore: FirebaseFirestore,
        user: FirebaseUser,
        itemRef: Ref.ObjectRef<*>,
        favoriteButton: ImageView
    ) {
        kind = 2
        this.activity = activity
        this.firestore = firestore
        this.user = user
        this.itemRef = itemRef
        this.favoriteButton = favoriteButton
    }

    /**
     * The order (activity, itemRef, firestore, user, button) gives kind 0, the favorites-read
     * callback.
     */
    constructor(
        activity: DetalhesFilmeActivity,
        itemRef: Ref.ObjectRef<*>,
        firestore: FirebaseFirestore,
        user: FirebaseUser,
        favoriteButton: ImageView
    ) {
        kind = 0
        this.activity = activity
        this.itemRef = itemRef
        this.firestore = firestore
        this.user = user
        this.favoriteButton = favoriteButton
    }

    /**
     * The order (itemRef, activity, user, button, firestore) gives kind 1, the callback that
     * chooses add or remove.
     */
    constructor(
        itemRef: Ref.ObjectRef<*>,
        activity: DetalhesFilmeActivity,
        user: FirebaseUser,
        favoriteButton: ImageView,
        firestore: FirebaseFirestore
    ) {
        kind = 1
        this.itemRef = itemRef
        this.activity = activity
        this.user = user
        this.favoriteButton = favoriteButton
        this.firestore = firestore
    }
}
