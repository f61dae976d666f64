package app.ads

import android.content.Context
import android.net.ConnectivityManager
import android.util.Log
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.work.impl.WorkDatabase
import app.adapters.CategoryAdapter
import app.ads2.InterstitialAdManager
import app.ads2.LoadingDialog
import app.ads2.NativeAdPool
import app.ads2.TokenManager
import app.callbacks.QueryLambda
import app.callbacks.RefreshRunnable
import app.callbacks.SaveCallback
import com.jalritra.plus.CanaisActivity
import com.jalritra.plus.ChannelAdminActivity
import com.jalritra.plus.DetalhesCanaisActivity
import com.jalritra.plus.DetalhesFilmeActivity
import com.jalritra.plus.InicioActivity
import com.jalritra.plus.MyOrdersActivity
import com.jalritra.plus.UserAdminActivity
import com.jalritra.plus.repository.AdminUser
import java.io.IOException
import java.util.UUID
import kotlin.jvm.internal.Ref
import okhttp3.internal.concurrent.TaskQueue
import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Http2Connection
import okhttp3.internal.http2.Http2Stream
import okhttp3.internal.http2.Settings
import okhttp3.internal.platform.Platform

/** Runs one of several deferred actions, chosen by [kind], on [target] and [argument]. */
class DispatchAction2(
    val kind: Int,
    val target: Any?,
    val argument: Any?
) : () -> Any? {

    /**
     * Each kind casts target and argument to fixed types, so a kind paired with the wrong objects
     * throws ClassCastException. Kind 17 and the last branch return their own result; every other
     * kind returns Unit.
     */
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
            1 -> {
                val loading = target as LoadingDialog
                val activity = argument as CanaisActivity
                // A failure to dismiss is swallowed so that the toast is still shown.
                try {
                    loading.dismiss()
                } catch (ignored: Throwable) {
                }
                Toast.makeText(activity, "Anúncio indisponível. Tente novamente.", Toast.LENGTH_SHORT).show()
            }
            2 -> {
                val activity = target as ChannelAdminActivity
                val adapter = argument as CategoryAdapter
                // The adapter takes the activity's current list before redrawing, and that same
                // list is then saved.
                adapter.categories = activity.categories
                adapter.notifyDataSetChanged()
                activity.saveCategories(SaveCallback(activity, 1))
            }
            3 -> {
                val onDone = target as (() -> Any?)?
                onDone?.invoke()
            }
            4 -> {
                val slice = target as ArrayAdapter<String>
                val activity = argument as ChannelAdminActivity
                // "Todas" always sits at position 0, followed by the category names in list order.
                slice.clear()
                slice.add("Todas")
                slice.addAll(activity.categories.map { it.name })
                slice.notifyDataSetChanged()
            }
            5 -> {
                val loading = target as LoadingDialog
                val activity = argument as DetalhesCanaisActivity
                try {
                    loading.dismiss()
                } catch (ignored: Throwable) {
                }
                Toast.makeText(activity, "Anúncio indisponível. Tente novamente.", Toast.LENGTH_SHORT).show()
            }
            6 -> {
                val loading = target as LoadingDialog
                val activity = argument as DetalhesFilmeActivity
                loading.dismiss()
                Toast.makeText(activity, "Anúncio indisponível. Tente novamente.", Toast.LENGTH_SHORT).show()
            }
            7 -> {
                val nativePool = target as NativeAdPool
                val activity = argument as InicioActivity
                // A disabled pool counts as zero ads, so it never triggers a refresh.
                val count = if (nativePool.enabled) nativePool.ads.size else 0
                if (count > activity.nativeAdCount) {
                    activity.nativeAdCount = count
                    Log.d("NativeAds", "NativeAd carregado: count=$count -> agendar refresh (debounce)")
                    // While searching is set, a larger count only updates nativeAdCount and posts
                    // no further refresh.
                    if (!activity.searching) {
                        activity.searching = true
                        activity.handler.postDelayed(RefreshRunnable(activity, 1), 400L)
                    }
                }
            }
            8 -> {
                val activity = target as MyOrdersActivity
                val next = argument as RecoverPasswordAction
                Toast.makeText(activity, "Anúncio indisponível. Tente novamente.", Toast.LENGTH_SHORT).show()
                // The rewarded ad is reloaded before the caller is told, with false, that nothing
                // was shown.
                activity.rewardedManager.reload()
                next.invoke(false)
            }
            9 -> {
                val activity = target as UserAdminActivity
                val user = argument as AdminUser
                Toast.makeText(activity, "Premium removido", Toast.LENGTH_SHORT).show()
                // Only the user with a matching uid loses premium. The current search text is then
                // reapplied so the filtered list shows the change.
                activity.allUsers = activity.allUsers.map {
                    if (it.uid == user.uid) it.copy(isVip = false, premiumExpiresAt = null) else it
                }
                val query = (activity.binding.searchView as SearchView).query
                activity.filterUsers(query?.toString())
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
            13 -> {
                val manager = target as InterstitialAdManager
                val cb = argument as () -> Any?
                manager.prefs.edit().putInt("common_since_rewarded", 0).apply()
                cb.invoke()
            }
            14 -> {
                val onValue = target as (String) -> Any?
                val arg = argument as String
                onValue.invoke(arg)
            }
            15 -> {
                val token = target as TokenManager
                val onDone = argument as DeferredAction
                Log.d("TokenManager", "Reward earned -> proceed fetch tokens")
                val sharedPreferences = token.context.getSharedPreferences("MegaPlay_prefs", Context.MODE_PRIVATE)
                // apply() writes the flag asynchronously; onDone does not wait for it to reach
                // disk.
                sharedPreferences.edit().putBoolean("first_reward_done", true).apply()
                onDone.invoke()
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
}
