package app.dispatch

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.os.Trace
import android.telephony.TelephonyManager
import androidx.emoji2.text.t_2
import app.errors.Failures
import app.io.CloseUtils
import app.math.MathUtils
import app.media.AppLogger
import app.media.AudioSessionUpdate
import app.media.HandlerHolder
import app.media.ListenerAdapter
import app.media.MediaUtil
import app.playback.ExoPlayerController
import app.playback.PlayerError
import app.playback.PlayerInternal
import app.playback.PlayerMessage
import app.player.NoOpConsumer
import app.recreate.RecreateCallbacks
import app.recreate.RecreateHelper
import app.sync.SyncTask
import app.tasks.DeferredActionRunner
import app.text.StringUtil
import app.trace.TraceSupport
import app.typeface.TypefaceFactory
import app.util.BiometricCallback
import app.util.NoisyAudioReceiver
import app.video.GlSurfaceHolder
import com.google.android.material.timepicker.e_2
import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.io.CharSource
import com.google.firebase.firestore.core.TransactionRunner
import com.google.firebase.installations.FirebaseInstallations
import java.io.BufferedReader
import java.util.Locale

/**
 * Library-internal branches of the merged Runnable [DispatchRunnable], moved here unchanged: no
 * project file reaches these kinds, and they name internals of the served libraries (media3
 * player and video surface, emoji2 metadata loading, lifecycle process owner, activity recreation,
 * Firebase internals) that those versions do not expose, so this class is left out of the build.
 */
class DispatchRunnableLibrary(val target: Any, val taskId: Int) : Runnable {

    override fun run() {
        when (taskId) {
            0 -> {
                val surfaceView = target as VideoSurfaceView
                val surface = surfaceView.surface

                // Players are detached from the surface before it is released, so none keeps the
                // released surface as its video output.
                if (surface != null) {
                    for (holder in surfaceView.surfaceListeners) {
                        holder.player.setVideoOutput(null)
                    }
                }

                val st = surfaceView.surfaceTexture
                if (st != null) st.release()
                if (surface != null) surface.release()

                // Nulling both fields means a repeated run finds nothing to release again.
                surfaceView.surfaceTexture = null
                surfaceView.surface = null
            }

            1 -> {
                val runner = target as DeferredActionRunner
                val action = runner.action
                // The flag is cleared before perform so that perform itself can post the action
                // again.
                action.isPosted = false
                action.perform()
            }

            3 -> {
                val owner = target as androidx.activity.m_2
                val runnable = owner.b
                if (runnable != null) {
                    runnable.run()
                    // The runnable is cleared only after it returns. If it throws, it stays set
                    // and would run again.
                    owner.b = null
                }
            }

            4 -> androidx.activity.o_2.a(target as androidx.activity.o_2)

            5 -> {
                val loader = target as androidx.emoji2.text.q
                synchronized(loader.d) {
                    // With no callback attached there is nothing to notify, so the fetch is
                    // skipped.
                    if (loader.i_2 == null) return
                }
                // Any throwable from the fetch, the non-zero result check or the typeface and
                // metadata build becomes the value passed to onFailed.
                val failure: Throwable = try {
                    val fontInfo = loader.c()
                    val resultCode = fontInfo.resultCode
                    if (resultCode == 2) {
                        synchronized(loader.d) {}
                    }
                    // Only result code 0 goes on to build the metadata. Every other code is
                    // reported as a failure that includes the code.
                    if (resultCode != 0) {
                        try {
                            throw RuntimeException("fetchFonts result is not OK. (" + resultCode + ")")
                        } catch (th: Throwable) {
                            th
                        }
                    } else try {
                        val metadataRepo = try {
                            val traceVersion = TraceSupport.version
                            Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                            val context = loader.a
                            val typeface = TypefaceFactory.impl.createFromFontInfo(context, arrayOf(fontInfo), 0)
                            val buffer = MathUtils.mapFile(loader.a, fontInfo.uri)
                            if (buffer == null || typeface == null) {
                                throw RuntimeException("Unable to open file.")
                            }
                            // The trace sections are nested, and each finally closes exactly the
                            // section opened just before it.
                            try {
                                Trace.beginSection("EmojiCompat.MetadataRepo.create")
                                t_2(typeface, CloseUtils.readMetadata(buffer))
                            } finally {
                                Trace.endSection()
                            }
                        } finally {
                            Trace.endSection()
                        }

                        synchronized(loader.d) {
                            // The callback is read and invoked under the same lock that the
                            // early-exit check uses.
                            loader.i_2?.onLoaded(metadataRepo)
                        }
                        loader.b()
                        // The success path returns here, so onFailed is never reached. Both paths
                        // call b() after notifying.
                        return
                    } catch (th2: Throwable) {
                        th2
                    }
                } catch (th3: Throwable) {
                    th3
                }

                synchronized(loader.d) {
                    loader.i_2?.onFailed(failure)
                }
                loader.b()
            }

            6 -> {
                val processOwner = target as androidx.lifecycle.g0_2
                val registry = processOwner.f
                if (processOwner.b == 0) {
                    processOwner.c = true
                    registry.e(androidx.lifecycle.m_2.ON_PAUSE)
                }
                // This check runs after the pause block because that block can set c in the same
                // run. ON_STOP is dispatched only when a is zero and a pause has already been
                // recorded.
                if (processOwner.a == 0 && processOwner.c) {
                    registry.e(androidx.lifecycle.m_2.ON_STOP)
                    processOwner.d = true
                }
            }

            7 -> {
                val registration = target as SortKeyComparator
                (registration.context as Context).unregisterReceiver(registration.receiver as NoisyAudioReceiver)
            }

            8 -> {
                val noisyReceiver = target as NoisyAudioReceiver
                // A callback that arrives after the receiver is unregistered is ignored.
                if (noisyReceiver.manager.receiverRegistered) {
                    noisyReceiver.listener.player.updatePlayWhenReady(3, false)
                }
            }

            9 -> (target as SyncTask).execute()

            17 -> (target as e_2).m()

            19 -> CharSource.a(target as BufferedReader)

            21 -> TransactionRunner.b(target as TransactionRunner)

            22 -> FirebaseInstallations.d(target as FirebaseInstallations)

            23 -> {
                val listenerAdapter = target as ListenerAdapter
                val listener = listenerAdapter.listenerRef.get()
                if (listener != null) {
                    val networkType = listenerAdapter.observer.networkType()
                    val meter = listener.meter
                    synchronized(meter) {
                        val previousType = meter.networkType
                        // Once a type is known, later changes are ignored unless
                        // resetOnNetworkTypeChange is set.
                        if (previousType != 0 && !meter.resetOnNetworkTypeChange) return

                        // A repeat of the same type is skipped only when a country code is already
                        // cached. The first call still runs so the country can be resolved.
                        if (previousType == networkType && meter.countryCode != null) return

                        meter.networkType = networkType

                        // For types 0, 1 and 8 only the stored type is updated. The estimate and
                        // counters are left as they are.
                        if (networkType != 1 && networkType != 0 && networkType != 8) {
                            if (meter.countryCode == null) {
                                val context = meter.context
                                val deviceInfo = MediaUtil.deviceInfo
                                val telephonyManager =
                                    if (context != null) context.getSystemService("phone") as TelephonyManager? else null
                                val networkCountryIso = telephonyManager?.networkCountryIso
                                // The network country is preferred. If it is null or empty, the
                                // default locale's country is used, upper-cased invariantly so a
                                // locale cannot change the result.
                                meter.countryCode = if (!networkCountryIso.isNullOrEmpty()) {
                                    StringUtil.toUpperInvariant(networkCountryIso)
                                } else {
                                    StringUtil.toUpperInvariant(Locale.getDefault().country)
                                }
                            }

                            meter.bitrateEstimate = meter.initialBitrate(networkType)
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            // The closing sample carries the elapsed time only while a stream is
                            // active. With no streams it reports 0 ms.
                            meter.maybeNotifyBandwidthSample(
                                if (meter.streamCount > 0) (elapsedRealtime - meter.sampleStartTimeMs).toInt() else 0,
                                meter.sampleBytesTransferred,
                                meter.bitrateEstimate
                            )
                            // Counters restart from now, so the next sample measures only traffic
                            // on the new network.
                            meter.sampleStartTimeMs = elapsedRealtime
                            meter.sampleBytesTransferred = 0L
                            meter.totalBytesTransferred = 0L
                            meter.totalElapsedTimeMs = 0L

                            val percentile = meter.slidingPercentile
                            // The percentile window is emptied so estimates from the old network
                            // don't carry into the new one.
                            percentile.samples.clear()
                            percentile.currentSortOrder = -1
                            percentile.nextSampleIndex = 0
                            percentile.totalWeight = 0
                        }
                    }
                }
            }

            24 -> {
                val activity = target as Activity

                if (!activity.isFinishing) {
                    val mainHandler = RecreateHelper.mainHandler
                    val relaunchMethod = RecreateHelper.requestRelaunchMethod
                    val sdkInt = Build.VERSION.SDK_INT

                    // From API 28 a plain recreate is used. Below that, a relaunch through the
                    // reflected activity-thread methods is tried first.
                    if (sdkInt >= 28) {
                        activity.recreate()
                    } else {
                        // Below API 28 the relaunch goes through the ActivityThread via reflection when possible
                        val isOreo = sdkInt == 26 || sdkInt == 27
                        // On API 26 and 27 the relaunch method is required, and every version
                        // needs at least one of the stop-activity methods.
                        if ((!isOreo || relaunchMethod != null) &&
                            (RecreateHelper.stopActivityThreeParams != null || RecreateHelper.stopActivityTwoParams != null)
                        ) {
                            try {
                                val token = RecreateHelper.tokenField.get(activity)
                                val activityThread =
                                    if (token != null) RecreateHelper.mainThreadField.get(activity) else null

                                if (token != null && activityThread != null) {
                                    val application = activity.application
                                    val callbacks = RecreateCallbacks(activity)
                                    // The callbacks are registered before the relaunch so they
                                    // observe the lifecycle it triggers. The finally block posts
                                    // their removal even if invoke throws.
                                    application.registerActivityLifecycleCallbacks(callbacks)

                                    mainHandler.post(
                                        androidx.recyclerview.widget.e_2(
                                            callbacks, 3, token, false
                                        )
                                    )

                                    try {
                                        if (isOreo) {
                                            relaunchMethod!!.invoke(
                                                activityThread, token, null, null, 0, false,
                                                null, null, false, false
                                            )
                                        } else {
                                            activity.recreate()
                                        }
                                    } finally {
                                        mainHandler.post(
                                            androidx.recyclerview.widget.e_2(
                                                application, 4, callbacks, false
                                            )
                                        )
                                    }
                                    // Returning here prevents the fallback recreate from running a
                                    // second time.
                                    return
                                }
                            } catch (e: Throwable) {
                                // Any failure falls back to a plain recreate below
                            }
                        }
                        // Reached when the reflective path is unavailable, the token or thread is
                        // null, or a reflective call threw.
                        activity.recreate()
                    }
                }
            }

            25 -> {
                val surfaceHolder = target as GlSurfaceHolder
                val surface2 = surfaceHolder.surface

                // While a surface exists, the listener set must be empty, and any element present
                // throws.
                if (surface2 != null) {
                    val iterator = surfaceHolder.listeners.iterator()
                    if (iterator.hasNext()) {
                        throw Failures.unexpectedElement(iterator)
                    }
                }

                val st2 = surfaceHolder.surfaceTexture
                if (st2 != null) st2.release()
                if (surface2 != null) surface2.release()

                surfaceHolder.surfaceTexture = null
                surfaceHolder.surface = null
            }

            26 -> {
                val player = target as ExoPlayerController
                val sessionHolder = player.audioSessionHolder
                val context = player.context
                val deviceInfo = MediaUtil.deviceInfo
                val generatedId = BiometricCallback.getAudioManager(context).generateAudioSessionId()
                // generateAudioSessionId returns -1 (AudioManager.ERROR) on failure, which is
                // stored as 0.
                val sessionId = if (generatedId == -1) 0 else generatedId
                sessionHolder.f = sessionId
                val update = AudioSessionUpdate(sessionHolder, sessionId, 0)
                val handlerHolder = sessionHolder.c as HandlerHolder
                // The update is posted only while the handler's looper thread is alive, because a
                // dead thread would never run it.
                if (handlerHolder.handler.looper.thread.isAlive) {
                    handlerHolder.post(update)
                }
            }

            27 -> {
                val analyticsCollector = (target as PlayerInternal).analyticsCollector
                analyticsCollector.sendEvent(analyticsCollector.currentEventTime(), 1034, NoOpConsumer(1))
            }

            28 -> {
                val message = target as PlayerMessage
                try {
                    synchronized(message) {}
                    try {
                        message.messageTarget.handleMessage(message.type, message.payload)
                    } finally {
                        // The message is marked processed even when the handler throws, so
                        // anything waiting on it is released.
                        message.markAsProcessed(true)
                    }
                } catch (e2: PlayerError) {
                    AppLogger.error("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e2)
                    // A PlayerError is logged and then rethrown unchecked, because run() cannot
                    // declare checked failures.
                    throw RuntimeException(e2)
                }
            }

            else -> throw IllegalArgumentException("no library branch for task $taskId")
        }
    }


    /**
     * flags is not used, and this constructor always selects task 27.
     */
    constructor(player: PlayerInternal, flags: Int) : this(player as Any, 27)
    /**
     * The message, not the player, becomes the target.
     */
    constructor(player: PlayerInternal, message: PlayerMessage) : this(message, 28)
}
