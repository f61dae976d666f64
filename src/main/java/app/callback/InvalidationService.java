package app.callback;

import android.os.IInterface;

public interface InvalidationService extends IInterface {
    /**
     * Dotted descriptor after replacement; must match the token the remote side checks.
     */
    String DESCRIPTOR = "androidx$room$IMultiInstanceInvalidationService".replace('$', '.');

    void broadcastInvalidation(String[] tables, int clientId);

}
