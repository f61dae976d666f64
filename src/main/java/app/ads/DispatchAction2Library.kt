package app.ads

import android.net.ConnectivityManager
import androidx.work.impl.WorkDatabase
import app.callbacks.QueryLambda
import java.io.IOException
import java.util.UUID
import kotlin.jvm.internal.Ref
import okhttp3.internal.concurrent.TaskQueue
import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Http2Connection
import okhttp3.internal.http2.Http2Stream
import okhttp3.internal.http2.Settings
import okhttp3.internal.platform.Platform

/**
 * Library-internal branches of the merged lambda [DispatchAction2] (WorkManager constraint and
 * work-spec internals, OkHttp HTTP/2 connection, kotlinx.serialization JSON names), moved here
 * unchanged: no project file reaches these kinds, and the served libraries do not expose what they
 * name, so this class is left out of the build. The last branch takes every kind not listed.
 */
class DispatchAction2Library(
    val kind: Int,
    val target: Any?,
    val argument: Any?
) : () -> Any? {

    /**
     * Lock order is connection.M first, then connection. Stream windows are changed only after
     * both locks are released, each under its own stream's lock.
     */
    private fun applySettings(): Any {
        val runnable = target as Http2Connection.ReaderRunnable
        val peerSettings = argument as Settings
        val mergedSettings = Ref.ObjectRef<Settings>()
        val connection = runnable.`this$0`
        val deltaWindowSize: Long
        val adjustedStreams: Array<Http2Stream>?
        synchronized(connection.M) {
            synchronized(connection) {
                val oldSettings = connection.H
                val newSettings = Settings()
                // The peer's values overlay the old settings; fields the peer did not send keep
                // their old values.
                newSettings.b(oldSettings)
                newSettings.b(peerSettings)
                mergedSettings.element = newSettings
                // The delta may be negative. For example, a() going from 65535 to 131070 adds
                // 65535 to each open stream's e.
                deltaWindowSize = newSettings.a().toLong() - oldSettings.a()
                // The streams are copied while the lock is held; nothing is copied when the delta
                // is 0 or no streams exist.
                adjustedStreams = if (deltaWindowSize != 0L && !connection.b.isEmpty()) {
                    connection.b.values.toTypedArray()
                } else {
                    null
                }
                connection.H = mergedSettings.element
                // The listener is queued only after H holds the merged settings.
                TaskQueue.b(
                    connection.o,
                    "${connection.c} onSettings",
                    DispatchAction2(18, connection, mergedSettings),
                    6
                )
            }
            try {
                // An IOException while writing fails the whole connection with PROTOCOL_ERROR as
                // both codes.
                connection.M.b(mergedSettings.element)
            } catch (e: IOException) {
                val protocolError = ErrorCode.PROTOCOL_ERROR
                connection.b(protocolError, protocolError, e)
            }
        }
        if (adjustedStreams != null) {
            for (stream in adjustedStreams) {
                synchronized(stream) {
                    stream.e += deltaWindowSize
                    // Waiters are woken only when the window grew.
                    if (deltaWindowSize > 0L) {
                        (stream as java.lang.Object).notifyAll()
                    }
                }
            }
        }
        return Unit
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(): Any? {
        when (kind) {
            0 -> {
                val unregister = target as RecoverPasswordAction
                val connectivityManager = argument as ConnectivityManager
                // The shared network callback is unregistered only when the last listener is
                // removed. The cached state is then cleared, so a later registration does not
                // reuse a stale value.
                synchronized(NetworkHolder.lock) {
                    val callbacks = NetworkHolder.callbacks
                    callbacks.remove(unregister)
                    if (callbacks.isEmpty()) {
                        x5.u_2.e().a(ConstraintsLog.tag, "NetworkRequestConstraintController unregister shared callback")
                        connectivityManager.unregisterNetworkCallback(NetworkHolder.callback)
                        NetworkHolder.registered = false
                        NetworkHolder.lastState = null
                        NetworkHolder.stateKnown = false
                    }
                }
            }
            10 -> {
                val controller = target as c6.b_2
                val callback = argument as c6.a_2
                val tracker = controller.a
                synchronized(tracker.c) {
                    // The tracker is stopped only when this call removed the last callback;
                    // removing an unknown callback does nothing.
                    if (tracker.d.remove(callback) && tracker.d.isEmpty()) {
                        tracker.d()
                    }
                }
            }
            11 -> {
                val provider = target as y5.s_2
                val tag = argument as String
                val database: WorkDatabase = provider.c
                database.b()
                // database.l() runs in finally whether or not the loop throws, while database.o()
                // is reached only after every matching id was handled.
                try {
                    val workSpecDao = database.v()
                    val ids = yd.b_2.O(workSpecDao.a, true, false, QueryLambda(tag, 10)) as List<String>
                    for (id in ids) {
                        g6.g_2.a(provider, id)
                    }
                    database.o()
                } finally {
                    database.l()
                }
                y5.g_2.b(provider.b, database, provider.e)
            }
            12 -> {
                val provider = target as y5.s_2
                val id = argument as UUID
                val database: a5.b0_2 = provider.c
                database.b()
                try {
                    g6.g_2.a(provider, id.toString())
                    database.o()
                } finally {
                    database.l()
                }
                y5.g_2.b(provider.b, provider.c, provider.e)
            }
            16 -> {
                val connection = target as Http2Connection
                val stream = argument as Http2Stream
                // A listener IOException is logged and the stream is closed with PROTOCOL_ERROR.
                // An error while closing is ignored.
                try {
                    connection.a.b(stream)
                } catch (e: IOException) {
                    Platform.b.j("Http2Connection.Listener failure for ${connection.c}", 4, e)
                    try {
                        stream.e(ErrorCode.PROTOCOL_ERROR, e)
                    } catch (ignored: IOException) {
                    }
                }
            }
            17 -> return applySettings()
            18 -> {
                val connection = target as Http2Connection
                val settings = argument as Ref.ObjectRef<*>
                // The settings come from the ObjectRef filled by applySettings, so they are the
                // merged settings, not only the peer's.
                connection.a.a(connection, settings.element as Settings)
            }
            else -> {
                val descriptor = target as od.d_2
                val reader = argument as rd.b_2
                // Maps every alternative name to its element index, e.g. element 0 with names a, b
                // and element 1 with c gives {a=0, b=0, c=1}.
                val result = LinkedHashMap<String, Int>()
                sd.f_2.e(descriptor, reader)
                val count = descriptor.e()
                var index = 0
                while (index < count) {
                    val annotations = descriptor.g(index)
                    val jsonNames = ArrayList<Any>()
                    for (annotation in annotations) {
                        if (annotation is rd.d_2) jsonNames.add(annotation)
                    }
                    // An element with zero or with several matching annotations contributes no
                    // names.
                    val jsonName = jsonNames.singleOrNull() as rd.d_2?
                    val candidates = jsonName?.names
                    if (candidates != null) {
                        for (candidate in candidates) {
                            val itemType = if (descriptor.d() == od.e_2.j) "enum value" else "property"
                            // A name used twice throws, even when both uses are on the same
                            // element.
                            if (result.containsKey(candidate)) {
                                val existing = result.getValue(candidate)
                                throw md.d_2(
                                    "The suggested name '$candidate' for $itemType ${descriptor.f(index)} " +
                                        "is already one of the names for $itemType ${descriptor.f(existing)} in $descriptor"
                                )
                            }
                            result[candidate] = index
                        }
                    }
                    index++
                }
                return if (result.isEmpty()) emptyMap<String, Int>() else result
            }
        }
        return Unit
    }
}
