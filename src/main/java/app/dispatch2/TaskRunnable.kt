/*
 * Runs one of several small actions chosen by an integer kind, so a single Runnable type can carry
 * two untyped arguments to whatever executes it. The run method dispatches on kind. The branches
 * here bind text and poster images on feed view holders, set a shared one-shot timeout flag before
 * posting a retry to the main thread, start or launch an app update install, and finish a
 * scheduler job. Target and payload are cast only when run executes, so each kind must be paired
 * with matching argument types. A kind with no branch does nothing.
 */
package app.dispatch2

import android.app.Activity
import android.app.job.JobParameters
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.bumptech.glide.Glide
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.jalritra.app.R
import com.jalritra.plus.ForceUpdateActivity
import app.feed.ContentViewHolder
import app.feed.ContinueWatchingViewHolder
import app.feed.ReportViewHolder
import app.feed.ReportViewHolder2
import app.ads2.RewardGate
import app.ads2.TokenManager
import app.ads2.TokenRetryTask
import app.ads2.UpdateInstaller
import app.ads2.Manifest as UpdateManifest
import kotlin.jvm.internal.Ref

/**
 * The kind value picks the branch, and each branch casts target and payload to its own types. A
 * kind paired with the wrong arguments throws ClassCastException.
 */
class TaskRunnable(
    val kind: Int,
    val target: Any?,
    val payload: Any?
) : Runnable {
    override fun run() {
        // Kinds 0 to 2, 8 to 12, 16 to 24, 26 to 28 and the fall-through branch are library
        // internals, kept in TaskRunnableLibrary.
        when (kind) {
            3 -> {
                val holder = target as ContentViewHolder
                // Any list works, because each element is turned into text by its toString and the
                // elements are joined with ", ". An empty list sets empty text.
                holder.categoryText.setText((payload as List<*>).joinToString(", "))
            }
            4 -> {
                val holder = target as ContentViewHolder
                // The path goes to Glide exactly as given, with no base URL in front, unlike kinds
                // 6 and 7.
                val posterPath = payload as String?
                Glide.with(holder.posterImage.context)
                    .load(posterPath)
                    .placeholder(R.drawable.placeholder)
                    .error(R.drawable.placeholder)
                    .centerCrop()
                    .dontAnimate()
                    .into(holder.posterImage)
            }
            5 -> {
                val holder = target as ContinueWatchingViewHolder
                val title = payload as String?
                holder.titleText.setText(title)
            }
            6 -> {
                val holder = target as ReportViewHolder
                val posterPath = payload as String?

                holder.loadedTitle = posterPath

                val imageView = holder.posterImage
                // A null path gives a null url. Otherwise the path is appended to a fixed w500
                // image base, so "/abc.jpg" becomes that base followed by "/abc.jpg".
                val url = posterPath?.let { "https://image.tmdb.org/t/p/w500$it" }

                // The prefix is never empty, so this is true only for a null path. An empty path
                // still loads the bare base URL.
                if (url.isNullOrEmpty()) {
                    imageView.setImageResource(R.drawable.placeholder)
                } else {
                    Glide.with(imageView.context)
                        .load(url)
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.placeholder)
                        .centerCrop()
                        .into(imageView)
                }
            }
            // The argument order is the reverse of kind 6: target is the path and payload is the
            // holder.
            7 -> {
                val posterPath = target as String?
                val holder = payload as ReportViewHolder2

                val url = posterPath?.let { "https://image.tmdb.org/t/p/w500$it" }
                if (url.isNullOrEmpty()) {
                    holder.poster.setImageResource(R.drawable.placeholder)
                } else {
                    Glide.with(holder.poster.context)
                        .load(url)
                        .placeholder(R.drawable.placeholder)
                        .error(R.drawable.placeholder)
                        .centerCrop()
                        .into(holder.poster)
                }
            }
            13 -> {
                val manager = target as Ref.BooleanRef

                val gate = payload as RewardGate

                // The flag is shared with other code that can finish the refresh. Whoever sets it
                // first acts, so this branch posts the retry only if nothing set the flag before
                // it.
                if (!manager.element) {
                    manager.element = true
                    Log.w("TokenManager", "Remote flag refresh TIMEOUT -> conservative OFF")
                    TokenManager.runOnMainThread(
                        TokenRetryTask(gate, 0)
                    )
                }
            }
            14 -> {
                val activity = target as ForceUpdateActivity
                val uri = payload as Uri

                // The intent carries the install URI, grants the installer read access to it, and
                // starts in a new task.
                val installIntent = Intent(Intent.ACTION_INSTALL_PACKAGE).apply {
                    data = uri
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true)
                }

                // The pending install is cleared before any launch attempt, even if the launch
                // below is skipped or fails.
                UpdateInstaller.clearPendingInstall(activity)
                try {
                    // While installLaunching is true, later runs skip startActivity. Only a run
                    // that flips it from false to true opens the installer.
                    if (UpdateInstaller.installLaunching.compareAndSet(false, true)) {
                        activity.startActivity(installIntent)
                    }
                } catch (e: Exception) {
                    // Launch errors are only logged and are not rethrown to whatever executes this
                    // Runnable.
                    Log.e("UpdateLogs", "tryAttachToActiveDownload: launch installer failed", e)
                }

            }
            15 -> {
                val activity = target as Activity
                val manifest = payload as UpdateManifest

                // The arguments come in the order version code, activity, then download URL taken
                // from the manifest.
                UpdateInstaller.downloadAndInstall(
                    manifest.versionCode,
                    activity,
                    manifest.url,
                )
            }
            25 -> {
                (target as JobInfoSchedulerService).jobFinished(payload as JobParameters, false)
            }
        }
    }
}
