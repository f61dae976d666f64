package app.callbacks

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import kotlin.jvm.internal.Ref

/**
 * Builds the cast session listener on the main thread, registers it and stores it in listenerRef
 * (kind 0, the only one callers use).
 */
class SessionListenerTask(
    private val activity: AppCompatActivity,
    private val listenerRef: Ref.ObjectRef<SessionManagerListener<CastSession>?>,
    private val onSessionStatusChanged: (Any?) -> Any?,
    private val onSessionActivated: (Any?) -> Any?,
    private val pickUrl: () -> Any?,
    private val kind: Int,
) : Runnable {
    override fun run() {
        try {
            // The URL picker returns the URL as Any?; session messages (String) go to
            // onSessionStatusChanged and the connected flag (Boolean) to onSessionActivated.
            val listener = CastSessionListener(
                activity,
                { pickUrl.invoke() as String? },
                { message -> onSessionStatusChanged.invoke(message) },
                { connected -> onSessionActivated.invoke(connected) }
            )
            CastContext.getSharedInstance(activity).sessionManager
                .addSessionManagerListener(listener, CastSession::class.java)
            listenerRef.element = listener
            Log.d("CastHelper", "registerSessionListener")
        } catch (t: Throwable) {
            Log.e("CastHelper", "registerSessionListener failed", t)
        }
    }
}
