/*
 * Packs a background action into four generic slots plus a kind. Secondary constructors place each
 * caller's arguments in fixed slots. run dispatches on kind: 5 hands the Crashlytics coordinator,
 * event, metadata and flag to SessionReportingCoordinator.a. Every other kind goes to
 * runMediaSession, which reads primary as a Context, secondary as h2.a0_2 and tertiary as i2.m_2.
 */
package app.callbacks

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import app.profile.ProfileCache
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator
import com.google.firebase.crashlytics.internal.metadata.EventMetadata
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport
import com.google.firebase.firestore.SetOptions
import com.jalritra.app.R
import com.jalritra.plus.AdminMasterCodesActivity
import com.jalritra.plus.ProfileActivity
import com.jalritra.plus.UserAdminActivity
import com.jalritra.plus.repository.AdminUser
import kotlin.jvm.internal.Ref
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URI
import java.net.URL

/**
 * Runs one of several background actions; [kind] selects which one and the
 * meaning of the other arguments.
 */
class ActionTaskLibrary(
    val primary: Any?,
    val flag: Boolean,
    val secondary: Any?,
    val tertiary: Any?,
    val kind: Int
) : Runnable {

    /**
     * Kind 5: coordinator, event and metadata fill primary, secondary and tertiary, and flag is
     * passed as the last argument.
     */
    constructor(
        coordinator: SessionReportingCoordinator,
        event: CrashlyticsReport.Session.Event,
        metadata: EventMetadata,
        flag: Boolean
    ) : this(
        primary = coordinator,
        flag = flag,
        secondary = event,
        tertiary = metadata,
        kind = 5
    )

    /**
     * Kind 3: the response JSON goes in primary, success in flag, the activity in secondary and
     * the user in tertiary.
     */
    constructor(success: Boolean, activity: ProfileActivity, responseJson: String?, user: FirebaseUser) : this(
        primary = responseJson,
        flag = success,
        secondary = activity,
        tertiary = user,
        kind = 3
    )

    /**
     * Kind 4: the ID token goes in primary, disabled in flag, the user in secondary and the
     * activity in tertiary.
     */
    constructor(user: AdminUser, disabled: Boolean, activity: UserAdminActivity, idToken: String) : this(
        primary = idToken,
        flag = disabled,
        secondary = user,
        tertiary = activity,
        kind = 4
    )

    /**
     * Kind 0: the code goes in primary, enabled in flag, the ID token in secondary and the
     * activity in tertiary.
     */
    constructor(code: String, enabled: Boolean, activity: AdminMasterCodesActivity, idToken: String) : this(
        primary = code,
        flag = enabled,
        secondary = idToken,
        tertiary = activity,
        kind = 0
    )

    override fun run() {
        when (kind) {
            5 -> com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator.a(
                primary as com.google.firebase.crashlytics.internal.common.SessionReportingCoordinator,
                secondary as com.google.firebase.crashlytics.internal.model.CrashlyticsReport.Session.Event,
                tertiary as com.google.firebase.crashlytics.internal.metadata.EventMetadata,
                flag
            )
            else -> runMediaSession()
        }
    }

    private fun runMediaSession() {
        val context = primary as Context
        val playbackEnabled = flag
        val controller = secondary as h2.a0_2
        val logState = tertiary as i2.m_2

        // The nullable cast lets a missing service lead to the else branch instead of throwing.
        val service = context.getSystemService(Context.MEDIA_METRICS_SERVICE) as android.media.metrics.MediaMetricsManager?
        val playbackSession = service?.let { i2.l_2(context, it.createPlaybackSession()) }
        if (playbackSession != null) {
            // controller.t.f.a receives the session only when flag is true; the id swap below
            // happens either way.
            if (playbackEnabled) {
                controller.t.f.a(playbackSession)
            }
            val sessionId = playbackSession.d.getSessionId()
            // The previous id is read and passed on before the new one replaces it, all under
            // logState's lock, so concurrent runs cannot interleave the swap.
            synchronized(logState) {
                val currentId = logState.b.a as android.media.metrics.LogSessionId
                v9.f0_2.t(i2.k_2.y(currentId))
                logState.b.a = sessionId
            }
        } else {
            // With no service, no session is created and nothing is attached; only this message is
            // passed on.
            d2.a_2.u("ExoPlayerImpl", "MediaMetricsService unavailable.")
        }
    }
}
