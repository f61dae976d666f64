package app.callbacks

import android.app.Activity
import android.content.Context
import android.content.IntentFilter
import android.graphics.SurfaceTexture
import android.net.ConnectivityManager
import android.os.Build
import android.os.PowerManager
import android.telephony.TelephonyManager
import android.util.Log
import android.view.Surface
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast

import androidx.fragment.app.i0_2
import androidx.recyclerview.widget.b_2

import callbacks.Callback1
import callbacks.Callback2
import callbacks.VodCallback

import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.material.chip.Chip
import com.google.firebase.appcheck.AppCheckToken
import com.google.firebase.appcheck.internal.DefaultFirebaseAppCheck
import com.google.firebase.crashlytics.internal.metadata.UserMetadata
import com.google.firebase.firestore.auth.User
import com.google.firebase.firestore.core.ActivityScope
import com.google.firebase.firestore.core.FirestoreClient
import com.jalritra.plus.ProfileActivity
import com.jalritra.plus.ProfilePhotoBackfillActivity
import com.jalritra.plus.ReferralActivity
import com.jalritra.plus.SeriesActivity
import com.jalritra.plus.UserAdminActivity
import com.jalritra.plus.model.ContentItem
import com.jalritra.plus.repository.AdminUser
import com.jalritra.plus.repository.FeedRepository
import com.jalritra.plus.repository.VodRepository

import app.ads.CallbackDispatcher

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.atomic.AtomicBoolean

import kotlin.jvm.internal.Ref

import media.DisplayInfoCallback
import media.HandlerWrapper
import media.NetworkTypeObserver
import media.StateRunnable

import app.genres.TmdbApi

import observers.ValueObserver

import okhttp3.Request

import org.json.JSONArray
import org.json.JSONObject

import player.WakeLockController

import state.StateTransform

import util.Utils
import util.WakeLockManager

import values.ValueHolder

import video.SurfaceState

/**
 * A single Runnable serves many jobs. taskId picks the branch, and each branch casts primary and
 * secondary to fixed types, so a mismatched pair only fails with ClassCastException when run()
 * executes. Any unlisted taskId, including negatives and values above 28, takes the last branch.
 */
class BackgroundTask2Library(
    val taskId: Int,
    val primary: Any?,
    val secondary: Any?
) : Runnable {

    override fun run() {
        when (taskId) {
            8 -> DefaultFirebaseAppCheck.b(primary as DefaultFirebaseAppCheck, secondary as AppCheckToken)
            9 -> DefaultFirebaseAppCheck.g(primary as DefaultFirebaseAppCheck, secondary as TaskCompletionSource<*>)
            10 -> UserMetadata.b(primary as UserMetadata, secondary as List<*>)
            11 -> ActivityScope.a(primary as i0_2, secondary as Runnable)
            12 -> ActivityScope.b(primary as Activity, secondary as Runnable)
            13 -> FirestoreClient.o(primary as FirestoreClient, secondary as TaskCompletionSource<*>)
            14 -> FirestoreClient.v(primary as FirestoreClient, secondary as User)
            15 -> {
                val client    = primary   as FirestoreClient
                val snaps     = secondary as List<*>
                FirestoreClient.s(snaps, client)
            }
            16 -> FeedRepository.loadFeed(primary as FeedRepository, secondary as String)
            17 -> VodRepository.notifyCallback(primary as VodCallback, secondary as List<*>)

            18 -> {
                val stateHolder = primary as b_2
                val updated = (secondary as StateTransform).apply(stateHolder.f)
                stateHolder.f = updated
                val task = StateRunnable(stateHolder, updated, 1)
                val wrapper = stateHolder.c as HandlerWrapper
                // The new state is stored even when the looper thread is dead; only the post of
                // the StateRunnable is skipped.
                if (wrapper.handler.looper.thread.isAlive) wrapper.post(task)
            }

            19 -> {
                val observer = primary as NetworkTypeObserver
                val ctx = secondary as Context
                val filter = IntentFilter().apply { addAction("android.net.conn.CONNECTIVITY_CHANGE") }
                val receiver = MergedBroadcastReceiver(observer, 3)
                ctx.registerReceiver(receiver, filter)
            }

            20 -> {
                val receiverTask = primary as MergedBroadcastReceiver
                val ctx = secondary as Context
                val observer = receiverTask.b as NetworkTypeObserver

                // The type codes work out as follows. 0 means ConnectivityManager is unavailable,
                // a SecurityException was thrown, or the network is NR before Android Q. 1 means
                // no connected network, 2 Wi-Fi or IWLAN, and 3 GPRS or EDGE. 4 covers the listed
                // UMTS/CDMA/HSPA family and 5 covers LTE or WiMAX. 6 is any other mobile subtype,
                // 7 Ethernet, 8 any other transport, and 9 NR from Q on.
                val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
                var type = 0
                if (cm != null) {
                    try {
                        val net = cm.activeNetworkInfo
                        type = if (net == null || !net.isConnected) {
                            1
                        } else {
                            when (net.type) {
                                ConnectivityManager.TYPE_WIFI -> 2
                                ConnectivityManager.TYPE_MOBILE,
                                ConnectivityManager.TYPE_MOBILE_DUN,
                                ConnectivityManager.TYPE_MOBILE_HIPRI -> when (net.subtype) {
                                    TelephonyManager.NETWORK_TYPE_GPRS,
                                    TelephonyManager.NETWORK_TYPE_EDGE -> 3
                                    TelephonyManager.NETWORK_TYPE_UMTS,
                                    TelephonyManager.NETWORK_TYPE_CDMA,
                                    TelephonyManager.NETWORK_TYPE_EVDO_0,
                                    TelephonyManager.NETWORK_TYPE_EVDO_A,
                                    TelephonyManager.NETWORK_TYPE_1xRTT,
                                    TelephonyManager.NETWORK_TYPE_HSDPA,
                                    TelephonyManager.NETWORK_TYPE_HSUPA,
                                    TelephonyManager.NETWORK_TYPE_HSPA,
                                    TelephonyManager.NETWORK_TYPE_IDEN,
                                    TelephonyManager.NETWORK_TYPE_EVDO_B,
                                    TelephonyManager.NETWORK_TYPE_EHRPD,
                                    TelephonyManager.NETWORK_TYPE_HSPAP,
                                    TelephonyManager.NETWORK_TYPE_TD_SCDMA -> 4
                                    TelephonyManager.NETWORK_TYPE_LTE -> 5
                                    TelephonyManager.NETWORK_TYPE_IWLAN -> 2
                                    TelephonyManager.NETWORK_TYPE_NR -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) 9 else 0
                                    else -> 6
                                }
                                ConnectivityManager.TYPE_WIMAX -> 5
                                ConnectivityManager.TYPE_ETHERNET -> 7
                                else -> 8
                            }
                        }
                    } catch (sec: SecurityException) { }
                }

                // From Android S on, an LTE result (5) is not reported directly. A
                // DisplayInfoCallback is registered on the observer's executor and unregistered
                // right away, and 5 is reported only if registration throws a RuntimeException. On
                // older versions, and for every other type, the computed value is reported as is.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && type == 5) {
                    try {
                        val tm = ctx.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                        val cb = DisplayInfoCallback(observer)
                        tm.registerTelephonyCallback(observer.executor, cb)
                        tm.unregisterTelephonyCallback(cb)
                    } catch (ignored: RuntimeException) {
                        observer.updateNetworkType(5)
                    }
                } else {
                    observer.updateNetworkType(type)
                }
            }

            21 -> {
                val controller = primary as WakeLockController
                val f = secondary as AtomicBoolean
                val manager = controller.manager as WakeLockManager
                if (!f.get()) return
                // The flag is checked here and again under the manager's lock on the new thread,
                // because it can change in between. Only the second check decides whether the wake
                // lock is released.
                val task = BackgroundTask2(22, manager, f)
                Thread(task, "ExoPlayer:WakeLockManager").start()
            }
            22 -> {
                val manager = primary as WakeLockManager
                val f = secondary as AtomicBoolean
                // Holding the manager's monitor orders the release with other code that locks the
                // same manager. When the flag is cleared, nothing is released.
                synchronized(manager) {
                    if (f.get()) {
                        (manager.wakeLock as PowerManager.WakeLock?)?.release()
                        return
                    } else {
                        return
                    }
                }
            }

            23 -> {
                val listeners = primary as List<ValueObserver>
                val holder = secondary as ValueHolder
                listeners.forEach { it.onValue(holder.value) }
            }

            24 -> {
                val holder       = primary   as SurfaceState
                val newTexture   = secondary as SurfaceTexture
                val oldTexture   = holder.surfaceTexture
                val oldSurface   = holder.surface

                // cria a nova Surface e atualiza referências
                val newSurface = Surface(newTexture)
                holder.surfaceTexture = newTexture
                holder.surface = newSurface

                // qualquer listener registrado interrompe com erro
                val iterator = holder.listeners.iterator()
                if (iterator.hasNext()) {
                    throw Utils.unexpectedElement(iterator)
                }

                // libera os recursos antigos
                oldTexture?.release()
                // The old texture and surface are released only after the holder points at the new
                // ones, and only when the listener check above did not throw.
                oldSurface?.release()
            }
        }
    }
}
