/*
 * Immutable profile record holding a name, an email, a premium flag and an optional photo bitmap
 * and URL.
 */
package app.ads2

import android.graphics.Bitmap

data class ProfileCacheData(
    val name: String,
    val email: String,
    val premium: Boolean,
    val photoBitmap: Bitmap?,
    val photoUrl: String?
) {
    override fun toString(): String {
        return "ProfileCacheData(name=$name, email=$email, premium=$premium, photoBitmap=$photoBitmap, photoUrl=$photoUrl)"
    }
}
