package app.callback;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class CallbackProxy implements InvalidationCallback {
    public IBinder remote;

    @Override public IBinder asBinder() {
        return remote;
    }

    @Override
    public final void onInvalidated(String[] tables) throws RemoteException {
        final Parcel _data = Parcel.obtain();
        try {
            _data.writeInterfaceToken(DESCRIPTOR);
            _data.writeStringArray(tables);
            // One-way call: no reply parcel is passed, so this returns without waiting for the
            // remote side.
            remote.transact(1, _data, null, IBinder.FLAG_ONEWAY);
        } finally {
            // Recycle in finally so the pooled parcel goes back even when transact throws.
            _data.recycle();
        }
    }
}
