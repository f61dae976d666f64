/*
 * Two public constructors fill the same six slots (a to f) in different orders, and invoke casts
 * them back by kind: kind 0 reads its argument as a GetTokenResult, and every other kind reads it
 * as a DocumentSnapshot. Kind 0 only checks the token on the calling thread and passes the sending
 * to a new thread. The profile branch shares state with its caller through the two Ref.BooleanRef
 * slots: it sets hasCachedPhoto when a photo URL is shown and sets userDataLoaded last.
 */
package app.callbacks

import android.view.View
import android.widget.Toast
import app.ads2.ProfileCache
import app.feed.FavoritesAdapter
import com.bumptech.glide.Glide
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GetTokenResult
import com.google.firebase.firestore.DocumentSnapshot
import com.jalritra.app.R
import com.jalritra.plus.NotificationsActivity
import com.jalritra.plus.ProfileActivity
import com.jalritra.plus.model.ContentItem
import org.json.JSONObject
import kotlin.jvm.internal.Ref

/**
 * One-argument task callback; kind picks the job and how the slots are read.
 * Kind 0 (admin notifications): gets the admin's ID token and sends the notification to the
 * collected FCM tokens on a worker thread (BackgroundTask mode 1).
 * Kind 1 (profile): shows the signed-in user's document (name, e-mail, premium badge, photo),
 * refreshes the profile cache and marks the user data as loaded.
 */
class MultiTaskCallback private constructor(
    private val kind: Int,
    private val a: Any?,
    private val b: Any?,
    private val c: Any?,
    private val d: Any?,
    private val e: Any?,
    private val f: Any?,
) : (Any?) -> Any? {

    /**
     * Slots for the notification job: a is the activity, b the tokens, c the title, d the message,
     * e the data ref and f the extra JSON.
     */
    constructor(
        activity: NotificationsActivity,
        tokens: List<String>,
        title: String,
        message: String,
        data: Ref.ObjectRef<*>,
        extra: JSONObject,
        kind: Int,
    ) : this(kind, activity, tokens, title, message, data, extra)

    /**
     * Slots for the profile job: a is userDataLoaded, b the activity, c hasCachedPhoto, d the
     * user, e the items and f the adapter.
     */
    constructor(
        userDataLoaded: Ref.BooleanRef,
        activity: ProfileActivity,
        hasCachedPhoto: Ref.BooleanRef,
        user: FirebaseUser,
        items: ArrayList<ContentItem>,
        adapter: FavoritesAdapter,
        kind: Int,
    ) : this(kind, userDataLoaded, activity, hasCachedPhoto, user, items, adapter)

    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> {
                val activity = a as NotificationsActivity
                val token = (value as GetTokenResult).token
                // A null or blank token ends loading and shows an error, so the worker thread
                // starts only with a non-blank token.
                if (token.isNullOrBlank()) {
                    activity.setLoading(false)
                    Toast.makeText(activity, "Falha ao obter token do admin", Toast.LENGTH_LONG).show()
                } else {
                    // BackgroundTask receives the token as its last argument and does the sending
                    // off the UI thread.
                    Thread(
                        BackgroundTask(
                            b as List<String>, c as String, d as String, e as Ref.ObjectRef<*>, f as JSONObject, activity, token,
                        )
                    ).start()
                }
            }
            else -> {
                val userDataLoaded = a as Ref.BooleanRef
                val activity = b as ProfileActivity
                val hasCachedPhoto = c as Ref.BooleanRef
                val user = d as FirebaseUser
                val adapter = f as FavoritesAdapter
                // When the screen is finishing or destroyed, the binding is left untouched and
                // userDataLoaded stays false.
                if (activity.isFinishing || activity.isDestroyed) return Unit
                val doc = value as DocumentSnapshot
                val data = doc.get("data") as? Map<*, *>
                // Each field falls back in turn. For example, nome "  " with displayName null
                // gives "".
                val name = (data?.get("nome") as? String)?.takeIf { it.isNotBlank() } ?: user.displayName ?: ""
                val email = (data?.get("email") as? String)?.takeIf { it.isNotBlank() } ?: user.email ?: ""
                var premium = false
                // premium becomes true only if the forwarder hands the lambda exactly true. Any
                // other value, or no call at all, leaves it false.
                ResultForwarder({ active -> premium = active == true }, 3).invoke(doc)
                val photoUrl = (data?.get("profilePhotoUrl") as? String)?.takeIf { it.isNotBlank() }
                activity.binding.textName.text = name
                activity.binding.textEmail.text = email
                activity.binding.badgePremium.visibility = if (premium) View.VISIBLE else View.GONE
                if (photoUrl != null) {
                    hasCachedPhoto.element = true
                    Glide.with(activity).load(photoUrl).placeholder(R.drawable.ic_profile_placeholder)
                        .error(R.drawable.ic_profile_placeholder).circleCrop().into(activity.binding.imageProfilePic)
                } else if (!hasCachedPhoto.element) {
                    activity.binding.imageProfilePic.setImageResource(R.drawable.ic_profile_placeholder)
                }
                // Caches the values just shown, including a null photoUrl.
                ProfileCache.save(activity, name, email, premium, null, photoUrl)
                adapter.notifyDataSetChanged()
                userDataLoaded.element = true
            }
        }
        return Unit
    }
}
