/*
 * Dispatches clicks on the login screen by mode. Mode 0 signs out of the Google client and
 * continues in TaskCompleteListener once that task completes. Any other mode opens
 * RegisterActivity.
 */
package app.callbacks

import android.content.Intent
import android.util.Log
import android.view.View
import com.jalritra.plus.LoginActivity
import com.jalritra.plus.RegisterActivity

class LoginClickListener(private val activity: LoginActivity, private val mode: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (mode) {
            0 -> {
                Log.d("GoogleAuth", "Google button clicked. Calling signOut() to clear cached session...")
                // The sign-out clears any cached Google account, so the following step starts from
                // a fresh session.
                this.activity.googleSignInClient.signOut()
                    .addOnCompleteListener(TaskCompleteListener(this.activity, 0))
            }
            else -> {
                this.activity.startActivity(Intent(this.activity, RegisterActivity::class.java))
            }
        }
    }
}
