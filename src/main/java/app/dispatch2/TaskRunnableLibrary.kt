package app.dispatch2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Typeface
import android.media.AudioDeviceInfo
import android.media.AudioRouting
import android.media.metrics.NetworkEvent
import android.media.metrics.PlaybackErrorEvent
import android.media.metrics.PlaybackMetrics
import android.media.metrics.PlaybackStateEvent
import android.media.metrics.TrackChangeEvent
import android.net.Uri
import android.os.Handler
import androidx.emoji2.text.t_2
import androidx.media3.ui.PlayerView
import androidx.recyclerview.widget.k0_2
import h2.x0_2
import h2.y_2
import app.rpc.f0_2
import java.util.Arrays

/**
 * Library-internal branches of the merged Runnable [TaskRunnable], moved here unchanged: no
 * project file reaches these kinds, and they name internals of the served libraries (media3
 * player, analytics and cast, emoji2, WorkManager, Firestore) that those versions do not expose,
 * so this class is left out of the build. The last branch takes every kind not listed.
 */
class TaskRunnableLibrary(
    val kind: Int,
    val target: Any?,
    val payload: Any?
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> (target as g0.b_2).h(payload as Typeface)
            1 -> {
                val callback = target as a5.e0_2
                val task = payload as Runnable
                // The finally block makes callback.a() run even when the task throws. The
                // exception still propagates afterwards.
                try {
                    task.run()
                } finally {
                    callback.a()
                }
            }
            2 -> {
                val player = target as h2.a0_2
                val data = payload as k0_2

                // The counter is reduced by data.c, and the update below is applied only once it
                // reaches 0.
                player.K -= data.c
                val pendingOperationAcks = player.K
                // When data.d is set, M stays raised until the zero-count pass below reads it and
                // clears it.
                if (data.d) {
                    player.L = data.e
                    player.M = true
                }
                if (pendingOperationAcks == 0) {
                    val info = data.f as x0_2
                    val timeline = info.a
                    val previousTimelineEmpty = player.r0.a.p()

                    var count = -1
                    // This reset runs only on a transition from a non-empty timeline to an empty
                    // one.
                    if (!previousTimelineEmpty && timeline.p()) {
                        player.s0 = -1
                        player.t0 = 0L
                    }

                    if (!timeline.p()) {
                        val timelines = Arrays.asList(*(timeline as h2.c1_2).h)
                        // The loop pairs entries by index, so both lists must have the same
                        // length.
                        f0_2.t(timelines.size == player.q.size)

                        for (i in 0..timelines.size - 1) {
                            (player.q.get(i) as y_2).b = timelines.get(i) as a2.c1_2
                        }
                    }

                    var hasValidSeek = true
                    // -Long.MAX_VALUE marks "no position" and survives whenever the seek is
                    // dropped.
                    var currentPositionMs = -Long.MAX_VALUE
                    if (player.M) {
                        val isReplaceTimeline: Boolean = info.a.p() && player.r0.a.p()
                        val isSameMedia: Boolean = info.b.equals(player.r0.b)
                        val isSamePosition: Boolean = info.d == player.r0.s

                        // The seek is dropped when both timelines are empty, or when the media and
                        // position are both unchanged.
                        if (isReplaceTimeline || isSameMedia && isSamePosition) {
                            hasValidSeek = false
                        }

                        if (hasValidSeek) {
                            count = player.J()
                            if (!timeline.p() && !info.b.b()) {
                                val period = player.p
                                timeline.g(info.b.a, period)
                                // The position is shifted by the period offset, for example 5000 +
                                // 1000 = 6000.
                                currentPositionMs = info.d + period.e
                            } else {
                                currentPositionMs = info.d
                            }
                        }
                    } else {
                        count = -1
                        currentPositionMs = -Long.MAX_VALUE
                        hasValidSeek = false
                    }
                    // M is cleared on every path, so one flagged update affects only one pass.
                    player.M = false

                    player.t0(info, 1, hasValidSeek, player.L, currentPositionMs, count, false)
                }
            }
            8 -> (target as i2.l_2).d.reportTrackChangeEvent(payload as TrackChangeEvent)
            9 -> (target as i2.l_2).d.reportNetworkEvent(payload as NetworkEvent)
            10 -> (target as i2.l_2).d.reportPlaybackErrorEvent(payload as PlaybackErrorEvent)
            11 -> (target as i2.l_2).d.reportPlaybackMetrics(payload as PlaybackMetrics)
            12 -> (target as i2.l_2).d.reportPlaybackStateEvent(payload as PlaybackStateEvent)
            16 -> {
                val dispatcher = target as j2.p_2
                // The empty block waits for any current holder of the payload's monitor to release
                // it before continuing.
                synchronized(payload as h2.c_2) {}
                val listener = dispatcher.b
                val collector = listener.a.t
                collector.l(collector.i(collector.d.e as t2.e0_2), 1013, i2.c_2(17))
            }
            17 -> {
                val dispatcher = target as j2.p_2
                a0.h_2.o(dispatcher.b.a.G, payload as h2.b_2)
            }
            18 -> {
                val callback = target as t_2

                // routedDevice can be null. In that case nothing is posted, otherwise the device
                // is handed to callback.d as kind 19.
                val device = (payload as AudioRouting).routedDevice
                if (device != null) {
                    (callback.d as Handler).post(TaskRunnable(19, callback, device))
                }
            }
            19 -> {
                val callback = target as t_2

                val device = payload as AudioDeviceInfo
                // The listener is notified only when callback.e is set and the device differs from
                // the one already stored.
                if (callback.e != null) {
                    val adapter = (callback.c as w5.i).a as j2.a0_2
                    val listener = adapter.h
                    if (listener != null && !device.equals(listener.i)) {
                        listener.i = device
                        listener.a(j2.b_2.b(listener.c as Context, listener.j as a2.g_2, device))
                    }
                }
            }
            20 -> PlayerView.a(target as PlayerView, payload as Bitmap)
            21 -> {
                val playerViewWrapper = target as n2.q

                val bean = payload as n2.j
                val playerView = playerViewWrapper.c
                val albumBean = (playerView.b as n2.k_2).b.d.get(bean.C) as o2.b_2

                albumBean.c(true)
            }
            22 -> {
                val bundle = target as o2.b_2
                bundle.j = false
                bundle.e(payload as Uri)
            }
            23 -> {
                val controller = target as q2.c_2
                val task = payload as TaskRunnable
                // controller.c.s() runs outside the lock, while lock.b() and the task run together
                // under lock.a.
                controller.c.s()
                val lock = controller.b
                synchronized(lock.a) {
                    lock.b()
                    task.run()
                }
            }
            24 -> {
                val processor = target as q2.q
                processor.T.set(processor.y(payload as a0.h_2, processor.N, 0))
            }
            // Passing false as wantsReschedule asks JobScheduler not to retry the job.
            26 -> {
                (target as d2.f_2).accept(payload)
            }
            27 -> {
                (target as t2.w0_2).D(payload as b3.b0_2)
            }
            28 -> {
                val processor = target as y5.c_2
                val workId = payload as f6.i
                // Holding processor.k keeps processor.j under that lock while every entry is
                // called.
                synchronized(processor.k) {
                    for (work in processor.j) {
                        (work as y5.a_2).d(workId, false)
                    }
                }
            }
            else -> ((target as wb.b_2).c as z2.c_2).h.onVideoSizeChanged(payload as a2.n1_2)
        }
    }

}
