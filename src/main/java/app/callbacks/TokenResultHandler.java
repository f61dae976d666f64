/*
 * Receives a Firebase ID token result for the TV pairing screen. When the token is present and
 * non-blank, it starts a new thread running TokenExchangeTask with the pairing code. Mode 0
 * reports a missing token with a long toast. Any other mode first logs whether a token arrived and
 * its length, then reports a missing token through onConfirmError("missing_id_token"). The two
 * modes use different TokenExchangeTask constructors, told apart by argument order.
 */
package app.callbacks;

import android.util.Log;
import android.widget.Toast;

import com.google.firebase.auth.GetTokenResult;
import com.jalritra.plus.PairingAcceptActivity;

import kotlin.text.StringsKt;

/**
 * Handles the ID token result for PairingAcceptActivity.
 */
public final class TokenResultHandler implements kotlin.jvm.functions.Function1<Object, Object> {

    public final int mode;
    public final PairingAcceptActivity activity;
    public final String pairingCode;

    public TokenResultHandler(PairingAcceptActivity activity, String pairingCode, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.pairingCode = pairingCode;
    }

    @Override
    public final Object invoke(Object tokenResult) {
        int mode = this.mode;
        String token;
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        String pairingCode = this.pairingCode;
        PairingAcceptActivity activity = this.activity;
        // The cast expects a GetTokenResult; any other argument throws ClassCastException.
        GetTokenResult tokenResult2 = (GetTokenResult) tokenResult;
        switch (mode) {
            case 0:
                token = tokenResult2.getToken();
                if (token != null && !StringsKt.isBlank(token)) {
                    new Thread(new TokenExchangeTask(pairingCode, activity, token)).start();
                } else {
                    Toast.makeText(activity, "Falha ao obter token", Toast.LENGTH_LONG).show();
                }
                return unit;
            default:
                token = tokenResult2.getToken();
                // Only the token's presence and its length are logged, never its content.
                Log.d("PAIR", "confirm(): got ID token?=" + (!(token == null || StringsKt.isBlank(token))) + " length=" + (token != null ? token.length() : 0));
                if (token != null && !StringsKt.isBlank(token)) {
                    new Thread(new TokenExchangeTask(activity, token, pairingCode)).start();
                } else {
                    activity.onConfirmError("missing_id_token");
                }
                return unit;
        }
    }
}
