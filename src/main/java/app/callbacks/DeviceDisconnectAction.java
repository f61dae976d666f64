/*
 * Handles a button of a pairing dialog in PairingAcceptActivity, with kind choosing the action.
 * Kind 0 starts a disconnect: it fetches a freshly refreshed Firebase ID token for the signed-in
 * user and hands the result to a TokenResultHandler wrapped in CallbackSuccessListener. Any other
 * kind confirms the device through the activity.
 */
package app.callbacks;

import android.content.DialogInterface;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.jalritra.plus.PairingAcceptActivity;

public final class DeviceDisconnectAction implements DialogInterface.OnClickListener {
    /**
     * 0 selects the token-based disconnect; every other value selects confirmation.
     */
    public final int kind;
    public final PairingAcceptActivity activity;
    public final String deviceId;

    public DeviceDisconnectAction(PairingAcceptActivity pairingAcceptActivity, String deviceId, int kind) {
        this.kind = kind;
        this.activity = pairingAcceptActivity;
        this.deviceId = deviceId;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int i2 = this.kind;
        String str = deviceId;
        PairingAcceptActivity pairingAcceptActivity = this.activity;
        switch (i2) {
            case 0:
                dialogInterface.dismiss();
                FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                // Without a signed-in user no token can be requested, so the click ends with a
                // login hint.
                if (currentUser == null) {
                    Toast.makeText(pairingAcceptActivity, "Faça login para desconectar TVs", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    // getIdToken(true) forces a refresh instead of reusing a cached token; a
                    // failure goes to PairingFailureListener instead.
                    currentUser.getIdToken(true).addOnSuccessListener(new CallbackSuccessListener(new TokenResultHandler(pairingAcceptActivity, str, 0), 17)).addOnFailureListener(new PairingFailureListener(pairingAcceptActivity, 1));
                    return;
                }
            default:
                dialogInterface.dismiss();
                pairingAcceptActivity.onDeviceConfirmed(str);
                return;
        }
    }
}
