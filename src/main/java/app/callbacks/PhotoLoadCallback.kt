package app.callbacks

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.google.firebase.firestore.DocumentSnapshot
import com.jalritra.plus.ChatRoomActivity

/**
 * Firestore callback that loads "data.photoUrl" into an ImageView.
 *
 * Cases:
 * 0: ChatRoomActivity photo loading
 * other: ChatRoomActivity photo loading, same behaviour
 */
class PhotoLoadCallback(
    val activity: ChatRoomActivity,
    val img: ImageView,
    val kind: Int,
) : Function1<DocumentSnapshot, Unit> {
    override fun invoke(snapshot: DocumentSnapshot): Unit = when (kind) {
        0 -> loadPhoto(snapshot)
        else -> loadPhoto(snapshot)
    }

    /**
     * The dotted key is a Firestore field path into the data map. A null or blank URL leaves the
     * image untouched; otherwise the default app icon shows while loading and on failure.
     */
    private fun loadPhoto(snap: DocumentSnapshot) {
        val url = snap.getString("data.photoUrl")
        if (url != null && !url.isBlank()) {
            try {
                Glide.with(activity)
                    .load(url)
                    .placeholder(android.R.drawable.sym_def_app_icon)
                    .error(android.R.drawable.sym_def_app_icon)
                    .centerCrop()
                    .into(img)
            } catch (e: Exception) {
                // load failures are ignored
            }
        }
    }
}
