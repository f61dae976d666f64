package app.ads2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Bitmap.CompressFormat
import android.util.Base64
import java.io.ByteArrayOutputStream

/**
 * The profile header kept in the "profile_cache" preferences, so the profile screen can show it
 * before Firestore answers. The photo is stored as a Base64 PNG.
 */
data class ProfileCache(
    val userName: String,
    val email: String,
    val premium: Boolean,
    val photoBitmap: Bitmap?,
    val photoUrl: String?
) {
    companion object {
        /** Writes the header; a null photo or URL leaves the stored one as it is, and an empty URL means none. */
        @JvmStatic
        fun save(context: Context, name: String, email: String, premium: Boolean, photo: Bitmap?, photoUrl: String?) {
            val editor = context.getSharedPreferences("profile_cache", Context.MODE_PRIVATE).edit()
                .putString("name", name)
                .putString("email", email)
                .putBoolean("premium", premium)
            if (photo != null) {
                val out = ByteArrayOutputStream()
                photo.compress(CompressFormat.PNG, 100, out)
                editor.putString("photo", Base64.encodeToString(out.toByteArray(), Base64.DEFAULT))
            }
            if (photoUrl != null) editor.putString("photo_url", photoUrl)
            editor.apply()
        }
    }
}
