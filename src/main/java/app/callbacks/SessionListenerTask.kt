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
    private val onSessionStatusChanged: (Any?) -> Unit,
    private val onSessionActivated: (Any?) -> Unit,
    private val pickUrl: () -> String?,
    private val kind: Int,
) : Runnable {
    override fun run() {
        try {
            val listener = CastSessionListener(activity, pickUrl, onSessionActivated, onSessionStatusChanged)
            CastContext.getSharedInstance(activity).sessionManager
                .addSessionManagerListener(listener, CastSession::class.java)
            listenerRef.element = listener
            Log.d("CastHelper", "registerSessionListener")
        } catch (t: Throwable) {
            Log.e("CastHelper", "registerSessionListener failed", t)
        }
    }
}
