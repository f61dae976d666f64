package app.callbacks

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import androidx.media3.ui.PlayerView
import androidx.work.impl.foreground.SystemForegroundService
import app.ads.Callback2
import app.ads.DispatchAction
import app.ads.DispatchAction2
import app.ads2.AdsManager
import app.ads2.Item
import app.ads2.LoadingDialog
import app.ads2.TokenManager
import com.jalritra.plus.CanaisActivity
import com.jalritra.plus.DetalhesCanaisActivity
import com.jalritra.plus.DetalhesFilmeActivity
import com.jalritra.plus.PlayerChannelActivity
import com.jalritra.plus.model.ChannelCategory
import com.jalritra.plus.tv.TvPlayerActivity
import com.jalritra.plus.tv.TvRowsFragment
import java.util.ArrayList
import java.util.UUID

/** Callback that runs one of several actions, chosen by [caseId]. */
class MultiActionFunctionLibrary(val first: Any?, val third: Any?, val second: Any?, val fourth: Any?, val caseId: Int) : Function0<Any?> {

    /**
     * The primary constructor takes its slots as first, third, second, fourth, so these calls pass
     * the String before the dialog or activity. Each caseId below reads the slots back with
     * matching casts.
     */
    constructor(c: DetalhesFilmeActivity, d1: LoadingDialog, b: String, e: kotlin.jvm.internal.u_2) : this(c, b, d1, e, 2)
    constructor(c: LoadingDialog, d1: DetalhesCanaisActivity, e: ArrayList<String>, b: String) : this(c, b, d1, e, 1)
    constructor(b: String, d1: String, c: TvPlayerActivity, e: PlayerView) : this(c, b, d1, e, 3)

    /**
     * Each branch casts the slots to fixed types. A caseId paired with other argument types fails
     * with ClassCastException.
     */
    override fun invoke(): Any? = when (caseId) {
        5 -> {
            val holder = first as g6.n_2
            val id = third as UUID
            val info = second as x5.m_2
            val context = fourth as Context
            val workId = id.toString()
            val spec = holder.c.b(workId)
            // A missing spec for this id, or one where spec.b.a() is true, is rejected with this
            // exception.
            if (spec == null || spec.b.a()) throw IllegalStateException("Calls to setForegroundAsync() must complete before a ListenableWorker signals completion of work by returning an instance of Result.")
            val tracker = holder.b as y5.c_2
            // Removing from g and putting into f happen under tracker.k, so no other holder of
            // that lock sees the record in both maps or in neither.
            synchronized(tracker.k) {
                x5.u_2.e().f(y5.c_2.l, "Moving WorkSpec (" + workId + ") to the foreground")
                val record = tracker.g.remove(workId) as y5.d0_2?
                if (record != null) {
                    // Created and acquired on the first move only, then reused by later ones.
                    if (tracker.a == null) {
                        tracker.a = g6.k_2.a(tracker.b)
                        tracker.a!!.acquire()
                    }
                    tracker.f.put(workId, record)
                    val intent = e6.b_2.a(tracker.b, y5.u_2.y(record.a), info)
                    val appContext = tracker.b
                    // API 26 and up go through f0.d_2.b; older versions call startService
                    // directly.
                    if (Build.VERSION.SDK_INT >= 26) {
                        f0.d_2.b(appContext, intent)
                    } else {
                        appContext.startService(intent)
                    }
                }
            }
            // The ACTION_NOTIFY intent is sent whether or not a record was moved above.
            val generationId = y5.u_2.y(spec)
            val dispatcherValue = e6.b_2.o
            val intent = Intent(context, SystemForegroundService::class.java)
            intent.setAction("ACTION_NOTIFY")
            intent.putExtra("KEY_NOTIFICATION_ID", info.a)
            intent.putExtra("KEY_FOREGROUND_SERVICE_TYPE", info.b)
            intent.putExtra("KEY_NOTIFICATION", info.c)
            intent.putExtra("KEY_WORKSPEC_ID", generationId.a)
            intent.putExtra("KEY_GENERATION", generationId.b)
            context.startService(intent)
            null
        }
    }
}
