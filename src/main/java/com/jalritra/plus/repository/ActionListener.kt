/*
 * Adapts one async result to a fixed action, chosen by kind, through a single (Any?) -> Any?
 * function. The action reads two captured values from first and second and the call's result from
 * arg. Kinds 0 to 3 hand the result to repository functions. The other kinds save resolved
 * download URLs, run WorkManager database writes, set comment-sheet admin state, build poster
 * image URLs and load them off the main thread, or cache a remote reward flag. A kind paired with
 * captured values of the wrong types fails with a ClassCastException at the first cast.
 */
package com.jalritra.plus.repository

import android.content.SharedPreferences
import android.util.Log
import app.ads2.Item
import app.ads2.LoadingDialog
import ads.RequireRewardedTask
import app.ads2.RewardGate
import app.ads2.TokenManager
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot
import app.callbacks.MergedUiRunnable
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.work.Data
import androidx.work.WorkInfo
import androidx.work.impl.model.Dependency
import androidx.work.impl.model.DependencyDao
import androidx.work.impl.model.Preference
import androidx.work.impl.model.PreferenceDao
import androidx.work.impl.model.SystemIdInfo
import androidx.work.impl.model.SystemIdInfoDao
import androidx.work.impl.model.WorkName
import androidx.work.impl.model.WorkNameDao
import androidx.work.impl.model.WorkProgress
import androidx.work.impl.model.WorkProgressDao
import androidx.work.impl.model.WorkTag
import androidx.work.impl.model.WorkTagDao
import androidx.work.impl.model.WorkTypeConverters
import com.jalritra.plus.model.Channel
import com.jalritra.plus.model.ChannelCategory
import com.jalritra.plus.model.Post
import com.jalritra.app.R
import com.jalritra.plus.downloads.DownloadsActivity
import com.jalritra.plus.downloads.DownloadsSeriesDetailActivity
import com.jalritra.plus.model.ContentItem
import app.download.DownloadItem
import app.download.DownloadsActivityTask
import app.download.DownloadsRepository
import app.feed.BitmapPostCallback
import app.feed.CommentsSheet
import app.feed.ContentViewHolder
import app.feed.ContinueWatchingViewHolder
import app.feed.ImageCallback
import java.io.File
import java.util.Locale

/** Lambda adapters dispatched by [kind]; captured values are held in [first] and [second]. */
class ActionListener(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
) : (Any?) -> Any? {

    /**
     * Builds kind 1 with code as first and deferred as second, the order in which the feed branch
     * reads them.
     */
    constructor(code: String, deferred: Function2<*, *, *>) : this(1, code, deferred)

    /**
     * Most branches return Unit, while kinds 0 to 3 return whatever their repository function
     * returns. Kind 12 returns the row count from executeUpdateDelete, because its try block is
     * the branch's value.
     */
    override fun invoke(arg: Any?): Any? = when (kind) {
        0 -> ChannelsRepository.loadChannelsFromUser(first as List<ChannelCategory>, second as (List<Channel>, List<ChannelCategory>) -> Unit, arg as DocumentSnapshot)
        1 -> FeedRepository.postsFromSnapshot(second as (List<Post>?, String?) -> Unit, first as String?, arg as QuerySnapshot)
        2 -> VodRepository.catalogFromJson(first as (VodRepository.Catalog) -> Unit, second as VodRepository.Source.Json, arg as List<ContentItem>?)
        3 -> VodSourceConfig.cacheRemoteConfig(first as SharedPreferences, second as () -> Unit, arg as DocumentSnapshot)
        4 -> {
            // Each item is saved with its id replaced by the resolved url, then one refresh runs
            // on the UI thread. A null or blank url skips both steps. For example, three items and
            // a non-blank url give three upserts and one DownloadsActivityTask with code 1.
            val items = first as List<*>; val activity = second as DownloadsActivity; val url = arg as String?
            if (url != null && !url.isBlank()) { for (item in items) DownloadsRepository.upsert2(activity, (item as DownloadItem).copy(id = url)); activity.runOnUiThread(DownloadsActivityTask(activity, 1)) }
            Unit
        }
        5 -> {
            // Unlike kinds 4 and 6, the url is cast as non-null and is not checked for blank, so a
            // null arg fails here and any string goes on to the UI runnable.
            val activity = first as DownloadsActivity; val dialog = second as LoadingDialog; val url = arg as String
            activity.runOnUiThread(MergedUiRunnable(dialog, 12, activity, url))
        }
        6 -> {
            // This is the single-item form of kind 4: one upsert with the url as id, then a
            // refresh task with code 0. It only runs for a non-blank url.
            val activity = first as DownloadsActivity; val item = second as DownloadItem; val url = arg as String?
            if (url != null && !url.isBlank()) { DownloadsRepository.upsert2(activity, item.copy(id = url)); activity.runOnUiThread(DownloadsActivityTask(activity, 0)) }
            Unit
        }
        7 -> {
            val activity = first as DownloadsSeriesDetailActivity
            val dialog = second as LoadingDialog
            val str = arg as String
            activity.runOnUiThread(MergedUiRunnable(dialog, 14, activity, str))
        }
        // 8 to 15 are WorkManager's Room writes: the served DAOs (work-runtime 2.10.0) insert through
        // their own statements, so the connection argument is not used by them.
        8 -> { (first as DependencyDao).insertDependency(second as Dependency); Unit }
        9 -> { (first as PreferenceDao).insertPreference(second as Preference); Unit }
        10 -> { (first as SystemIdInfoDao).insertSystemIdInfo(second as SystemIdInfo); Unit }
        11 -> { (first as WorkProgressDao).insert(second as WorkProgress); Unit }
        12 -> {
            val state = first as WorkInfo.State
            val id = second as String
            val connection = arg as SupportSQLiteDatabase
            // The statement is compiled on the connection passed as arg. The finally block closes
            // it even if binding or the update throws.
            val statement = connection.compileStatement("UPDATE workspec SET state=? WHERE id=?")
            try {
                // The two bind indices match the two placeholders in order: the state as its
                // stored integer, then the spec id.
                statement.bindLong(1, WorkTypeConverters.stateToInt(state).toLong())
                statement.bindString(2, id)
                statement.executeUpdateDelete()
            } finally {
                statement.close()
            }
        }
        13 -> {
            val output = first as Data
            val id = second as String
            val connection = arg as SupportSQLiteDatabase
            val statement = connection.compileStatement("UPDATE workspec SET output=? WHERE id=?")
            try {
                // The output Data is serialized to bytes before binding, because the output column
                // holds a blob.
                val serialize = Data.toByteArrayInternalV1(output)
                statement.bindBlob(1, serialize)
                statement.bindString(2, id)
                statement.executeUpdateDelete()
            } finally {
                statement.close()
            }
            Unit
        }
        14 -> { (first as WorkTagDao).insert(second as WorkTag); Unit }
        15 -> { (first as WorkNameDao).insert(second as WorkName); Unit }
        16 -> {
            val sheet = first as CommentsSheet; val uid = second as String; val doc = arg as DocumentSnapshot
            // The role may sit in a nested "data" map or at the top level of the document. Either
            // one equal to admin, ignoring case, makes the user an admin; for example, data.role
            // "Admin" with no top-level role gives true. Locale.ROOT keeps the lowercasing the
            // same on every device locale.
            val dataRole = (doc.get("data") as? Map<*, *>)?.get("role") as? String
            val topRole = doc.getString("role")
            val isAdmin = (dataRole?.lowercase(Locale.ROOT) == "admin") || (topRole?.lowercase(Locale.ROOT) == "admin")
            // Both flags are set on the sheet and the adapter before notifyDataSetChanged, so
            // rebound rows see the current uid and admin state together.
            sheet.canPost = isAdmin
            sheet.adapter.also { it.currentUserId = uid; it.isAdmin = isAdmin }.notifyDataSetChanged()
        }
        17 -> {
            val holder = first as ContentViewHolder
            val item = second as ContentItem
            val url = arg as String?
            if (url != null && !url.isBlank()) {
                // Posting to itemView runs the runnable on the main thread, after the url has been
                // resolved elsewhere.
                holder.itemView.post(MergedUiRunnable(holder, 18, item, url))
            }
            Unit
        }
        18 -> {
            val holder = first as ContinueWatchingViewHolder
            val item = second as Item
            val path = arg as String?
            val url = path?.takeIf { it.isNotEmpty() }?.let { "https://image.tmdb.org/t/p/w500$it" }
            if (url != null && url.isNotEmpty()) {
                holder.posterImage.setTag(R.id.imagePoster, item.itemId)
                holder.posterImage.post(MergedUiRunnable(holder, 19, item, url))
            }
            Unit
        }
        19 -> {
            val file = first as File
            // Made when the row was bound, so it knows which title the row showed then.
            val callback = second as ImageCallback
            val path = arg as String?
            val url = path?.let { "https://image.tmdb.org/t/p/w342$it" }
            // The image fetch runs on a new thread, off the main thread.
            if (url != null && url.isNotEmpty()) Thread(MergedUiRunnable(file, 20, url, callback)).start()
            Unit
        }
        20 -> {
            val file = first as File
            val callback = second as BitmapPostCallback
            val path = arg as String?
            val url = path?.let { "https://image.tmdb.org/t/p/w342$it" }
            // This is the same url rule and threading as kind 19, with a BitmapPostCallback as the
            // receiver.
            if (url != null && url.isNotEmpty()) Thread(MergedUiRunnable(file, 20, url, callback)).start()
            Unit
        }
        else -> {
            val preferences = first as SharedPreferences
            val gate = second as RewardGate
            val doc = arg as DocumentSnapshot
            val dataRequired = (doc.get("data") as? Map<*, *>)?.get("requireFirstRewardedForTokens") as? Boolean
            // The nested data flag takes precedence over the top-level field, and if both are
            // missing the result is false. For example, a missing data flag and a top-level true
            // give true.
            val requireFirstReward = dataRequired ?: doc.getBoolean("requireFirstRewardedForTokens") ?: false
            Log.d("TokenManager", "Remote flag fetched (no cache) requireFirstRewardedForTokens=$requireFirstReward")
            // apply() writes the cache asynchronously. The value is stored before the gate is
            // notified on the main thread.
            preferences.edit().putBoolean("require_first_rewarded_tokens_cache", requireFirstReward).apply()
            TokenManager.runOnMainThread(RequireRewardedTask(gate, requireFirstReward, 0))
            Unit
        }
    }
}
