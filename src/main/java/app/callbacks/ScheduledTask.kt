package app.callbacks

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.jalritra.plus.InicioActivity
import com.jalritra.plus.repository.VodSourceConfig
import java.util.Collections
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Merged task. startVodLoading is the home screen's start-up step (first = InicioActivity, second
 * and third its flag and holder). The other entry points were steps of served libraries
 * (datatransport's SQLiteEventStore, a WorkManager future resolver, Crashlytics' task race and
 * ExoPlayer's track selector) that run inside those libraries; their internals are not public, so
 * here they only fail loudly if ever reached.
 */
class ScheduledTask(val first: Any?, val kind: Int, val second: Any?, val third: Any?) : Continuation<Any?, Any?> {
    /**
     * Fixes kind to 8, the coroutine branch of attachCompleter.
     */
    constructor(first: Any?, second: Any?, third: Any?) : this(first, 8, second, third) {}

    fun accept(obj: Any?) {
        throw UnsupportedOperationException("datatransport event batch step: internal to transport-runtime")
    }

    fun apply(obj: Any?): Any? {
        throw UnsupportedOperationException("datatransport SQLiteEventStore step (kind $kind): internal to transport-runtime")
    }

    fun attachCompleter(completer: Any?): Any? {
        throw UnsupportedOperationException("WorkManager future resolver (kind $kind): internal to work-runtime")
    }

    fun startVodLoading() {
        val activity = first as InicioActivity
        val firstRef = second as kotlin.jvm.internal.Ref.BooleanRef
        val secondRef = third as kotlin.jvm.internal.Ref.ObjectRef<Any?>
        // Posts a runnable to the main thread after 8 seconds.
        Handler(Looper.getMainLooper()).postDelayed(DelayedRunnable(activity, 0), 8000L)
        activity.enqueue(ActivityRunnable(activity, 3))
        VodSourceConfig.ensureLoaded(activity, VodLoadedCallback(activity, firstRef, secondRef, 1))
    }

    fun storeEvent(): Any? {
        throw UnsupportedOperationException("datatransport store-event step: internal to transport-runtime")
    }

    override fun then(task: Task<Any?>): Any? {
        throw UnsupportedOperationException("Crashlytics task race step: internal to firebase-crashlytics")
    }

    fun createRequests(groupIndex: Int, track: Any?, formatSupport: IntArray): Any? {
        throw UnsupportedOperationException("ExoPlayer track-selection step: internal to media3")
    }
}
