package app.dispatch

import app.dispatch.o_2
import app.callback.e0_2
import android.view.Surface
import h2.w_2

/**
 * Library-internal branches of the merged Runnable [TaskRunnable], moved here unchanged: no
 * project file reaches these kinds, and they name internals of the served libraries (media3 video
 * surface, biometric prompt, emoji2) that those versions do not expose, so this class is left out
 * of the build.
 */
class TaskRunnableLibrary(@JvmField val taskId: Int, @JvmField val target: Any?, @JvmField val argument: Any?) : Runnable {

    /** The [code] argument is not used; the message is delivered by task 3. */
    constructor(fragment: androidx.biometric.o_2, code: Int, message: CharSequence) : this(3, fragment, message)

    override fun run() {
        when (taskId) {
            // The old texture and surface are released only after every receiver has been given
            // the new surface, so no receiver is left holding a released one. On the first run
            // both old values are null and nothing is released.
            0 -> { val sync = target as o_2; val st = argument as android.graphics.SurfaceTexture; val oldStF = sync.g; val oldSF = sync.i; val sf = Surface(st); sync.g = st; sync.i = sf; for (receiver in sync.a as java.util.concurrent.CopyOnWriteArrayList<w_2>) receiver.a.n0(sf); oldStF?.release(); oldSF?.release() }
            // The finally block makes token.a() run even when the runnable throws. The exception
            // still propagates.
            1 -> { val runnable = target as Runnable; val token = argument as e0_2; try { runnable.run() } finally { token.a() } }
            // sA.b is created on first use, so the prompt info is never delivered to null.
            2 -> { val sync = target as androidx.biometric.o_2; val promptInfo = argument as androidx.biometric.s_2; val sA = sync.a_3; if (sA.b == null) sA.b = androidx.biometric.u_2(); sA.b.P(promptInfo) }
            // Same lazy creation as task 2, so the message reaches the same sA.b instance.
            3 -> { val sync = target as androidx.biometric.o_2; val charSequence = argument as CharSequence; val sA = sync.a_3; if (sA.b == null) sA.b = androidx.biometric.u_2(); sA.b.O(charSequence) }
            // signal.c() runs only after the audio manager, which may be null, has been stored.
            4 -> { val context = target as android.content.Context; val signal = argument as d2.e_2; b2.i.a_3 = context.getSystemService(android.content.Context.AUDIO_SERVICE) as android.media.AudioManager?; signal.c() }
            // A null exception message is shown as the text "null".
            else -> throw IllegalArgumentException("no library branch for task $taskId")
        }
    }

}
