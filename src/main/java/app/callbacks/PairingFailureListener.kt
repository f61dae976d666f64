/*
 * Reports a failed ID token request on the pairing screen, logging it with a message that names
 * the operation picked by the action code.
 */
package app.callbacks

import android.util.Log
import android.widget.Toast
import com.google.android.gms.tasks.OnFailureListener
import com.jalritra.plus.PairingAcceptActivity

class PairingFailureListener(val activity: PairingAcceptActivity, val action: Int) : OnFailureListener {
    override fun onFailure(e: Exception) {
        if (action == 0) {
            Log.e("PAIR", "loadPairings getIdToken failed", e)
            Toast.makeText(activity, "Falha ao autenticar", Toast.LENGTH_LONG).show()
        } else if (action == 1) {
            Log.e("PAIR", "revokePairing getIdToken failed", e)
            Toast.makeText(activity, "Falha ao autenticar", Toast.LENGTH_LONG).show()
        } else if (action != 2) {
            Log.e("PAIR", "getIdToken failed", e)
            activity.reportError("getIdToken_failed")
        } else {
            Log.e("PAIR", "doUpdatePairingName getIdToken failed", e)
            Toast.makeText(activity, "Falha ao autenticar", Toast.LENGTH_LONG).show()
        }
    }
}
