/*
 * Adapts three unrelated callbacks to one (Any?) -> Any function, with the constructor used fixing
 * the mode. Mode 0 takes a signed URL and posts a MovieLaunchTask to the movie screen's UI thread
 * with the loading dialog and the shared player-link reference. Mode 1 forwards a selected episode
 * to TvSeriesDetailsActivity.onEpisodeSelected and returns its result. Mode 2 runs with an
 * optional throwable when a worker's work ends: it may stop the worker and close a trace section.
 */
package app.callbacks

import android.os.Build
import android.os.Trace
import androidx.work.ListenableWorker
import app.ads2.LoadingDialog
import com.google.android.material.chip.ChipGroup
import com.jalritra.plus.DetalhesFilmeActivity
import com.jalritra.plus.model.ContentItem
import com.jalritra.plus.tv.TvEpisode
import com.jalritra.plus.tv.TvSeriesDetailsActivity
import androidx.work.impl.model.WorkSpec as WorkRecord
import androidx.work.impl.WorkerStoppedException

class SwitchCallback : (Any?) -> Any {
    val mode: Int
    val flag: Boolean
    val owner: Any?
    val data: Any?
    val callback: Any?

    constructor(owner: DetalhesFilmeActivity, data: LoadingDialog, flag: Boolean, callback: kotlin.jvm.internal.Ref.ObjectRef<Any?>) {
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

    /**
     * In this constructor data holds the trace tag and callback holds the WorkSpec.
     */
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
                val playerLink = callback as kotlin.jvm.internal.Ref.ObjectRef<ContentItem>
                val signedUrl = value as String
                // runOnUiThread runs the task at once when already on the main thread and
                // otherwise queues it there.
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
                // Only a WorkerStoppedException stops the worker, using the reason it carries. Other
                // throwables, or null, leave the worker running.
                val throwable = value as Throwable?
                if (throwable is WorkerStoppedException) {
                    target.stop(throwable.reason)
                }
                // The trace section is closed only when flag is set and a tag was given.
                if (flag && tag != null) {
                    // Ending an async section needs the same name and cookie used when it began,
                    // here the hash of the work id string.
                    val sectionHash = record.id.hashCode()
                    // androidx.tracing ends the async section natively from API 29 and through
                    // reflection before it; a reflection failure is logged there, not thrown.
                    androidx.tracing.Trace.endAsyncSection(tag, sectionHash)
                }
                return Unit
            }
        }
    }
}
