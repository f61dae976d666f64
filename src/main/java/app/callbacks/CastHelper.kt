package app.callbacks

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import app.dispatch.TaskRunnable
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadRequestData
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastContext
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.api.PendingResult
import androidx.appcompat.app.AppCompatActivity as BaseActivity
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.jvm.internal.Ref

/**
 * Shared state for casting, held in one process-wide object. The last-load fields are written by
 * ActionTask, not by the code in this object.
 */
internal object CastHelper {
    var castReady: Boolean = false
    var sessionListener: CastSessionListener? = null
    val executor: ExecutorService = Executors.newSingleThreadExecutor()
    var lastSessionId: String? = null
    var lastLoadAt: Long = 0
    var lastUrl: String? = null
    var lastWasUserInitiated: Boolean = false
    // Last URL given to setPendingUserUrl and the time it was set.
    @JvmField @Volatile var pendingUserUrl: String? = null
    @Volatile var pendingUserUrlTime: Long = 0

    /**
     * Runs the listener setup at once on the main thread, or posts it there from any other thread,
     * and returns whatever listenerRef holds afterwards.
     */
    fun registerSessionListener(
        activity: BaseActivity,
        castPrefsWriter: () -> Any?,
        onSessionActivated: (Any?) -> Any?,
        onSessionStatusChanged: (Any?) -> Any?
    ): SessionManagerListener<CastSession>? {
        val listenerRef = Ref.ObjectRef<SessionManagerListener<CastSession>?>()
        // The listener is built on the main thread. From another thread, this method returns before that post runs.
        val task = SessionListenerTask(activity, listenerRef, onSessionStatusChanged, onSessionActivated, castPrefsWriter, 0)
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run()
        } else {
            Handler(Looper.getMainLooper()).post(task)
        }

        return listenerRef.element
    }

    fun unregisterSessionListener(activity: BaseActivity, listener: SessionManagerListener<CastSession>?) {
        // A null listener returns without touching CastContext. A failure from getSharedInstance
        // or the removal is logged and not rethrown.
        if (listener == null) return
        try {
            val castContext = CastContext.getSharedInstance(activity)
            Log.d("CastHelper", "unregisterSessionListener")
            castContext.sessionManager.removeSessionManagerListener(listener, CastSession::class.java)
        } catch (t: Throwable) {
            Log.e("CastHelper", "unregisterSessionListener failed", t)
        }
    }

    /**
     * Posts HLS, DASH or MP4 links to the main thread; any other link is reported through notCastableAlert.
     */
    fun loadUrlIfConnected(
        context: Context,
        url: String?,
        notCastableAlert: (String) -> Unit,
        isUserUrl: Boolean = false
    ) {
        if (!url.isNullOrBlank()) {
            // Locale.ROOT keeps the lowercasing independent of the device language. Under a
            // Turkish locale, for example, "I" would not map to "i".
            val normalized = url.lowercase(Locale.ROOT)
            val hasValidExtension =
                normalized.contains(".m3u8") ||
                normalized.contains(".mpd") ||
                normalized.contains(".mp4")

            if (hasValidExtension) {
                Handler(Looper.getMainLooper()).post(ActionTask(
                    url, isUserUrl, context, notCastableAlert, 1
                ))
                return
            }
        }

        // Reached for a null or blank URL, or one with none of the three extensions. The alert
        // runs on the caller's thread, while castable URLs are posted.
        notCastableAlert.invoke("Link não compatível com Cast")
        Log.d("CastHelper", "loadUrlIfConnected: not castable url=$url")
    }

    fun loadMedia(
        remoteMediaClient: RemoteMediaClient,
        resultDispatcher: (String) -> Unit,
        url: String
    ) {
        val metadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)

        val lowerUrl = url.lowercase(Locale.ROOT)
        val hasHls = lowerUrl.contains(".m3u8")
        val hasDash = lowerUrl.contains(".mpd")

        // HLS is tested first, so a URL containing both ".m3u8" and ".mpd" is sent as HLS.
        val contentType = when {
            hasHls -> "application/vnd.apple.mpegurl"
            hasDash -> "application/dash+xml"
            else -> "video/mp4"
        }

        // Only HLS and DASH are marked live. Everything else goes out as buffered "video/mp4".
        val streamType = if (hasHls || hasDash) {
            MediaInfo.STREAM_TYPE_LIVE
        } else {
            MediaInfo.STREAM_TYPE_BUFFERED
        }

        val mediaInfo = MediaInfo.Builder(url)
            .setMetadata(metadata)
            .setStreamType(streamType)
            .setContentType(contentType)
            .build()

        Log.d("CastHelper", "loadUrlIfConnected: contentType=$contentType streamType=$streamType url=$url")
        try { Log.d("CastFlow", "Helper: load contentType=$contentType streamType=$streamType url=$url") } catch (ignored: Throwable) { }

        val request = MediaLoadRequestData.Builder()
            .setMediaInfo(mediaInfo)
            .setAutoplay(true)
            .build()

        try {
            val mainHandler = Handler(Looper.getMainLooper())

            // The listener is added before load() so it can see status changes caused by this
            // load.
            val statusListener = CastStatusListener(remoteMediaClient, resultDispatcher)
            try {
                remoteMediaClient.addListener(statusListener)
            } catch (t: Throwable) {
                Log.e("CastHelper", "addListener failed", t)
            }

            try {
                Log.d("CastHelper", "loadUrlIfConnected: stopping previous media if any")
                try { Log.d("CastFlow", "Helper: stopping previous media") } catch (ignored: Throwable) { }
                // This clears any previous item before loading. A failure is only logged, since
                // there may be nothing loaded yet.
                remoteMediaClient.stop()
            } catch (t: Throwable) {
                Log.w("CastHelper", "remoteClient.stop failed (may be fine)", t)
            }

            Log.d("CastHelper", "loadUrlIfConnected: invoking remoteClient.load")
            try { Log.d("CastFlow", "Helper: load invoking for url=$url") } catch (ignored: Throwable) { }
            val loadOp: PendingResult<RemoteMediaClient.MediaChannelResult> =
                remoteMediaClient.load(request)
            Log.d("CastHelper", "loadUrlIfConnected: load requested")
            try { Log.d("CastFlow", "Helper: load requested url=$url") } catch (ignored: Throwable) { }

            // These delays count from when the load is requested, not from when it completes. They
            // are queued whether or not the load later succeeds.
            mainHandler.postDelayed(CastSeekTask(remoteMediaClient, 0), 3000)
            mainHandler.postDelayed(CastSeekTask(remoteMediaClient, 1), 6000)
            mainHandler.postDelayed(TaskRunnable(8, remoteMediaClient, resultDispatcher), 10000)

            try {
                loadOp.setResultCallback(CastLoadCallback(remoteMediaClient, resultDispatcher))
            } catch (t: Throwable) {
                Log.w("CastHelper", "setResultCallback failed", t)
            }
        } catch (t: Throwable) {
            // If load() throws, the delayed tasks and the result callback are never set up. Only
            // this failure message reaches resultDispatcher.
            Log.e("CastHelper", "remoteClient.load failed", t)
            try { Log.d("CastFlow", "Helper: load failed ${t.message}") } catch (ignored: Throwable) { }
            resultDispatcher.invoke("Falha ao enviar para a TV")
        }
    }

    /**
     * Remembers a user-chosen URL together with the time it was set.
     */
    @JvmName("rememberPendingUserUrl")
    fun setPendingUserUrl(url: String?) {
        pendingUserUrl = url
        // elapsedRealtime is monotonic and keeps counting through sleep, so wall-clock changes do
        // not skew the stored time.
        pendingUserUrlTime = SystemClock.elapsedRealtime()
        try { Log.d("CastFlow", "Helper: setPendingUserUrl url=$url") } catch (ignored: Throwable) { }
    }

    @JvmStatic
    fun logPlayerState(client: RemoteMediaClient, tag: String) {
        try {
            val mediaStatus = client.mediaStatus
            val playerState = mediaStatus?.playerState
            val idleReason = mediaStatus?.idleReason
            Log.d("CastHelper", "checkpoint[$tag]: playerState=$playerState idleReason=$idleReason")
            try { Log.d("CastFlow", "Helper: checkpoint[$tag] playerState=$playerState idleReason=$idleReason") } catch (ignored: Throwable) { }
        } catch (t: Throwable) {
            Log.w("CastHelper", "checkpoint[$tag] failed", t)
        }
    }

    // Checks the key URIs and the entry lines of a playlist with isUriAllowed.
    fun validatePlaylistUrls(content: String, sourceUrl: String, isMasterPlaylist: Boolean): Boolean {
        // cut the source URL at its first '/'
        val sourceHostEnd = sourceUrl.indexOf('/').let { if (it == -1) sourceUrl.length else it }
        val sourceBase = sourceUrl.substring(0, sourceHostEnd)

        // non-empty lines of the playlist
        val lines = content.lineSequence().filter { it.trim().isNotEmpty() }
        // The first URI that is not allowed returns false at once. Empty content, or content with
        // no reference lines, returns true.
        for (line in lines) {
            val trimmed = line.trim()

            // Key tags with URI=
            if (trimmed.startsWith("#EXT-X-KEY", ignoreCase = true)) {
                val uriIndex = trimmed.indexOf("URI=", ignoreCase = true)
                if (uriIndex >= 0) {
                    val after = trimmed.substring(uriIndex + 4).trimStart().trimStart('"')
                    // strip trailing quotes and commas
                    val candidate = after.trimEnd('"').trimEnd(',')
                    // A key tag with an empty or missing URI value is skipped rather than
                    // rejected.
                    if (candidate.isNotBlank()) {
                        if (!isUriAllowed(sourceBase, candidate, isMasterPlaylist)) return false
                    }
                }
            }

            // Lines that are segment/playlist references (not starting with #)
            if (!trimmed.startsWith("#")) {
                // e.g. a .m3u8 or segment like .ts or direct URL
                val candidate = trimmed
                if (!isUriAllowed(sourceBase, candidate, isMasterPlaylist)) return false
            }
        }

        return true
    }

    /**
     * Returns false only when isMasterPlaylist is true and the resolved URI lacks "token=" in any
     * case. For a master playlist, "seg.ts?TOKEN=a" passes and "seg.ts" fails. When the flag is
     * false, every URI passes.
     */
    fun isUriAllowed(sourceBase: String, uri: String, isMasterPlaylist: Boolean): Boolean {
        // relative URIs are resolved against the source base
        val resolved =
            if (uri.startsWith("http://", ignoreCase = true) || uri.startsWith("https://", ignoreCase = true)) uri
            else {
                // make relative -> join using URL for base
                try {
                    // Resolution only changes the base part. The query, and so any token, comes
                    // from uri unchanged.
                    java.net.URL(java.net.URL(sourceBase + "/"), uri).toString()
                } catch (ignored: Throwable) {
                    // keep the URI as given when it can't be resolved
                    uri
                }
            }

        // When the flag is set, the URI must carry a token= parameter
        return !(isMasterPlaylist && !resolved.contains("token=", ignoreCase = true))
    }
}
