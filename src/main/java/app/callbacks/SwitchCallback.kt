package app.callbacks

import android.os.Build
import android.os.Trace
import androidx.work.ListenableWorker
import app.ads2.LoadingDialog
import app.util.BiometricCallback
import com.google.android.material.chip.ChipGroup
import com.jalritra.plus.DetalhesFilmeActivity
import com.jalritra.plus.model.ContentItem
import com.jalritra.plus.tv.TvEpisode
import com.jalritra.plus.tv.TvSeriesDetailsActivity
import functions.Callback2
import tracecompat.AsyncTraceApi29
import worker.WorkRecord
import worker.WorkerStopException

/**
 * Callback2 whose constructors each fix mode and the types held in owner, data and callback.
 * invoke casts value to the type that mode expects.
 */
class SwitchCallback : Callback2 {
    val mode: Int
    val flag: Boolean
    val owner: Any?
    val data: Any?
    val callback: Any?

    constructor(owner: DetalhesFilmeActivity, data: LoadingDialog, flag: Boolean, callback: kotlin.jvm.internal.u_2) {
        mode = 0
        this.owner = owner
        this.data = data
        this.flag = flag
        this.callback = callback
    }

    constructor(owner: TvSeriesDetailsActivity, data: ChipGroup, callback: ContentItem, flag: Boolean) {
        mode = 1
        this.owner = owner
        this.data = data
        this.callback = callback
        this.flag = flag
    }

    constructor(owner: ListenableWorker, flag: Boolean, data: String?, callback: WorkRecord) {
        mode = 2
        this.owner = owner
        this.flag = flag
        this.data = data
        this.callback = callback
    }

    override fun invoke(value: Any?): Any {
        when (mode) {
            0 -> {
                val activity = owner as DetalhesFilmeActivity
                val loading = data as LoadingDialog
                val playerLink = callback as kotlin.jvm.internal.u_2
                val signedUrl = value as String
                // runOnUiThread runs the launch at once if already on the UI thread, and posts it
                // otherwise.
                activity.runOnUiThread(
                    MovieLaunchTask(
                        loading, signedUrl, flag, activity, playerLink
                    )
                )
                return Unit
            }

            1 -> {
                return TvSeriesDetailsActivity.onEpisodeSelected(
                    owner as TvSeriesDetailsActivity, data as ChipGroup, callback as ContentItem, flag, value as TvEpisode
                )
            }

            else -> {
                val target = owner as ListenableWorker
                val tag = data as String?
                val record = callback as WorkRecord
                // Only a WorkerStopException stops the worker, using the reason it carries. Other
                // throwables, or null, leave the worker running.
                val throwable = value as Throwable?
                if (throwable is WorkerStopException) {
                    target.stop(throwable.stopReason)
                }
                // The async trace section is ended only when tracing was requested and a tag
                // exists. The cookie is the record id's hash, so it must match the cookie used
                // when the section began.
                if (flag && tag != null) {
                    val sectionHash = record.id.hashCode()
                    if (Build.VERSION.SDK_INT >= 29) {
                        AsyncTraceApi29.endSection(sectionHash, BiometricCallback.sanitize(tag))
                    } else {
                        // Before API 29 the async trace end is only reachable through reflection
                        val label = BiometricCallback.sanitize(tag)
                        // The reflected method is looked up once and cached. Any reflection
                        // failure goes to handleException instead of escaping, so the callback
                        // still returns Unit.
                        try {
                            if (BiometricCallback.asyncTraceEndMethod == null) {
                                BiometricCallback.asyncTraceEndMethod = Trace::class.java.getMethod(
                                    "asyncTraceEnd", java.lang.Long.TYPE, String::class.java, Integer.TYPE
                                )
                            }
                            BiometricCallback.asyncTraceEndMethod!!.invoke(
                                null, BiometricCallback.traceTagApp, label, sectionHash
                            )
                        } catch (e: Exception) {
                            BiometricCallback.handleException("asyncTraceEnd", e)
                        }
                    }
                }
                return Unit
            }
        }
    }
}
