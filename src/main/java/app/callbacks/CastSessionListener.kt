/*
 * Bridges Cast session events to the hosting screen through three callbacks: onMessage gets a
 * status text, onStatus gets true once a session starts or resumes and false once it is suspended
 * or ends, and pickUrl supplies a fallback video URL. Most events also show a Toast. On start and
 * resume, the listener picks a URL and passes it to CastHelper.loadUrlIfConnected. A URL the user
 * picked recently, held in CastHelper.pendingUserUrl, takes priority over pickUrl and is cleared
 * once used. Start and resume share the same selection logic, so a change to one should be
 * mirrored in the other.
 */
package app.callbacks

import android.os.SystemClock
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener

class CastSessionListener(
    private val activity: AppCompatActivity,
    private val pickUrl: () -> String?,
    private val onMessage: (String) -> Unit,
    private val onStatus: (Boolean) -> Unit
) : SessionManagerListener<CastSession> {

    override fun onSessionStarting(session: CastSession) {
        Log.d("CastHelper", "onSessionStarting")
        Toast.makeText(activity, "Conectando à TV…", Toast.LENGTH_SHORT).show()
        onMessage.invoke("Conectando à TV…")
    }

    override fun onSessionStarted(session: CastSession, sessionId: String) {
        // Marks the session connected before any URL is chosen, so the status changes even when no
        // URL is found.
        onStatus.invoke(true)
        Log.d("CastHelper", "onSessionStarted sessionId=$sessionId")
        Toast.makeText(activity, "Conectado. Enviando vídeo…", Toast.LENGTH_SHORT).show()
        onMessage.invoke("Conectado. Enviando vídeo…")
        val now = SystemClock.elapsedRealtime()
        val pending = CastHelper.pendingUserUrl
        // The pending URL counts only if it is non-blank and was stored less than 8000 ms ago on
        // the elapsedRealtime clock. For example, stored at 100000 and checked at 105000 gives
        // 5000, so it is used; checked at 109000 gives 9000, so pickUrl is asked instead.
        val pendingOk = pending != null && pending.isNotBlank() && (now - CastHelper.pendingUserUrlTime) < 8000
        // pickUrl may return null or blank; that case skips loading below.
        val chosenUrl = if (pendingOk) pending else pickUrl.invoke()
        Log.d("CastHelper", "onSessionStarted: chosenUrl=$chosenUrl (pendingOk=$pendingOk)")
        try { Log.d("CastFlow", "Helper: sessionStarted chosenUrl=$chosenUrl pendingOk=$pendingOk") } catch (_: Throwable) {}
        if (!chosenUrl.isNullOrBlank()) {
            // pendingOk is forwarded so the load can tell a user-picked URL from a fallback one.
            CastHelper.loadUrlIfConnected(activity, chosenUrl, onMessage, pendingOk)
        } else {
            Log.w("CastHelper", "onSessionStarted: no url to load")
            try { Log.d("CastFlow", "Helper: sessionStarted noUrl") } catch (_: Throwable) {}
        }
        // Clearing only after a pending URL was used stops a later start or resume inside the 8000
        // ms window from loading it again. A stale pending URL is left in place.
        if (pendingOk) CastHelper.setPendingUserUrl(null)
    }

    /**
     * Start failure reports the error code in the Toast only; onStatus is not called.
     */
    override fun onSessionStartFailed(session: CastSession, error: Int) {
        Log.d("CastHelper", "onSessionStartFailed error=$error")
        Toast.makeText(activity, "Falha ao conectar à TV (erro $error)", Toast.LENGTH_SHORT).show()
        onMessage.invoke("Falha ao conectar à TV")
    }

    override fun onSessionResuming(session: CastSession, sessionId: String) {
        // No-op during resuming; play will happen on sessionResumed
    }

    override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
        onStatus.invoke(true)
        Log.d("CastHelper", "onSessionResumed wasSuspended=$wasSuspended")
        Toast.makeText(activity, "Conexão retomada. Enviando vídeo…", Toast.LENGTH_SHORT).show()
        onMessage.invoke("Conexão retomada. Enviando vídeo…")
        val now = SystemClock.elapsedRealtime()
        val pending = CastHelper.pendingUserUrl
        // Same freshness rule as on start: non-blank and under 8000 ms old.
        val pendingOk = pending != null && pending.isNotBlank() && (now - CastHelper.pendingUserUrlTime) < 8000
        val chosenUrl = if (pendingOk) pending else pickUrl.invoke()
        Log.d("CastHelper", "onSessionResumed: chosenUrl=$chosenUrl (pendingOk=$pendingOk)")
        try { Log.d("CastFlow", "Helper: sessionResumed chosenUrl=$chosenUrl pendingOk=$pendingOk") } catch (_: Throwable) {}
        if (!chosenUrl.isNullOrBlank()) {
            CastHelper.loadUrlIfConnected(activity, chosenUrl, onMessage, pendingOk)
        } else {
            Log.w("CastHelper", "onSessionResumed: no url to load")
            try { Log.d("CastFlow", "Helper: sessionResumed noUrl") } catch (_: Throwable) {}
        }
        if (pendingOk) CastHelper.setPendingUserUrl(null)
    }

    /**
     * A failed resume sends no status, message or Toast.
     */
    override fun onSessionResumeFailed(session: CastSession, error: Int) {}

    override fun onSessionSuspended(session: CastSession, reason: Int) {
        onStatus.invoke(false)
        Log.d("CastHelper", "onSessionSuspended reason=$reason")
        Toast.makeText(activity, "Conexão com a TV suspensa", Toast.LENGTH_SHORT).show()
        onMessage.invoke("Conexão com a TV suspensa")
    }

    override fun onSessionEnding(session: CastSession) {}

    override fun onSessionEnded(session: CastSession, error: Int) {
        onStatus.invoke(false)
        Log.d("CastHelper", "onSessionEnded error=$error")
        Toast.makeText(activity, "Desconectado da TV", Toast.LENGTH_SHORT).show()
        onMessage.invoke("Desconectado da TV")
    }
}
