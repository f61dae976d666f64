/*
 * Routes the result of an asynchronous step, such as a token fetch, a Firestore read, an upload or
 * a genre load, to one of eight numbered branches or a fallback, chosen by the type code fixed at
 * construction. Each branch casts the four untyped fields and the argument to the types it
 * expects, so a caller must pair the code with matching values or invoke throws
 * ClassCastException. Several branches only prepare a request and hand off to another thread or
 * callback (BackgroundTask, FavoriteLoadCallback, CreateLineCallback, MergedRunnable,
 * DispatchTask). Branches 6, 7 and the fallback return their helper's result; the rest return
 * Unit.
 */
package app.callbacks

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.GetTokenResult
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QuerySnapshot
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import com.google.gson.Gson
import com.jalritra.app.R
import com.jalritra.plus.AdminContentsConfigActivity
import com.jalritra.plus.MinhaListaActivity
import com.jalritra.plus.ProfileActivity
import com.jalritra.plus.SearchActivity
import com.jalritra.plus.UserAdminActivity
import com.jalritra.plus.model.ContentItem
import com.jalritra.plus.repository.AdminUser
import com.jalritra.plus.repository.ChatRepository
import com.jalritra.plus.repository.ContentsRepository
import com.jalritra.plus.repository.FeedRepository
import com.jalritra.plus.repository.XtreamVodSource
import com.jalritra.plus.tv.TvMovieDetailsActivity
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import app.feed.FavoritesAdapter
import kotlin.jvm.internal.Ref
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

// One callback class shared by several call sites; [type] selects how the captured values are used.
class ContinueWatchingItem(
    val target: Any?,
    val text: Any?,
    val data: Any?,
    val extra: Any?,
    val type: Int
) : (Any?) -> Any {

    /**
     * Places each argument in the field that branch 6 casts it from: reference to target, value to
     * text, repository to data and callback to extra.
     */
    constructor(reference: StorageReference, repository: ChatRepository, value: String, callback: (Any?) -> Any?) :
        this(reference, value, repository, callback, 6)

    /**
     * Field placement matches the casts in branch 5: activity to target, firstValue to text,
     * secondValue to data and user to extra.
     */
    constructor(activity: UserAdminActivity, user: AdminUser, firstValue: String, secondValue: String) :
        this(activity, firstValue, secondValue, user, 5)

    override fun invoke(o: Any?): Any {
        val result = Unit
        when (type) {
            // Sync branch: the argument must be a GetTokenResult, and the three strings are handed
            // on to BackgroundTask.
            0 -> {
                val activity = target as AdminContentsConfigActivity
                val title = text as String
                val posterPath = data as String
                val overview = extra as String
                val token = (o as GetTokenResult).token
                // Without a token no request is built; the progress view is hidden so the screen
                // does not stay in a loading state.
                if (token == null) {
                    activity.progress.visibility = View.GONE
                    Toast.makeText(activity, "Falha ao obter token", Toast.LENGTH_LONG).show()
                    return result
                }
                // FirebaseApp.getInstance throws when no default app is initialized; catching it
                // to null lets the same blank check below cover both cases.
                val projectId = try { FirebaseApp.getInstance().options.projectId } catch (e: Exception) { null }
                if (projectId.isNullOrBlank()) {
                    activity.progress.visibility = View.GONE
                    Toast.makeText(activity, "Project ID indisponível", Toast.LENGTH_LONG).show()
                    return result
                }

                // The function address is derived from the project ID in the us-central1 region,
                // so it follows whichever Firebase project the app is configured for.
                val url = "https://us-central1-$projectId.cloudfunctions.net/syncXtreamCatalog"
                // The non-cancelable dialog is shown before the thread starts and is handed to
                // BackgroundTask, so the user cannot dismiss it while the sync runs.
                val dialog = AlertDialogBuilder(activity).setView(activity.layoutInflater.inflate(R.layout.dialog_loading, null)).setCancelable(false).create()
                dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                dialog.show()

                // The scope function only calls start, so the network work runs on a new thread
                // rather than the main thread.
                Thread(
                    BackgroundTask(
                        title,
                        posterPath,
                        overview,
                        url,
                        token,
                        activity,
                        dialog
                    )
                ).run { start() }
            }
            // Favorites branch: reads the "favoritos" list nested under the document's "data" map,
            // dropping entries that are not maps.
            1 -> {
                val activity = target as MinhaListaActivity
                val contents = text as ArrayList<ContentItem>
                val rowDataList = data as ArrayList<*>
                val adapter = extra as FavoritesAdapter
                val uid = (o as DocumentSnapshot).get("data") as? Map<*, *>
                val favs = uid?.get("favoritos") as? List<*>
                val uidList = (favs?.filterIsInstance<Map<*, *>>()).orEmpty()

                // With no entries the empty state is shown and no repository lookups start.
                if (uidList.isEmpty()) {
                    Log.d("MinhaListaActivityLog", "data.favoritos vazio")
                    MinhaListaActivity.showEmptyState(contents, activity)
                    return result
                }

                // Builds "type:tmdbId" keys mapped to createdAt; for example {type: "movie",
                // tmdbId: 42, createdAt: 1700} gives "movie:42" to 1700, a missing createdAt gives
                // 0, and a repeated key keeps the later entry.
                val uidMap = uidList.mapNotNull { m ->
                    val id = m["type"] as? String ?: return@mapNotNull null
                    val tmdbId = (m["tmdbId"] as? Number)?.toInt() ?: return@mapNotNull null
                    val ts = (m["createdAt"] as? Number)?.toLong() ?: 0L
                    "$id:$tmdbId" to ts
                }.toMap()

                // Only entries with a numeric tmdbId and a string type are counted in total,
                // including types other than movie and series.
                val list = uidList.filter { m ->
                    (m["tmdbId"] as? Number)?.toInt() ?: return@filter false
                    m["type"] as? String ?: return@filter false
                    true
                }
                val total = list.size
                if (total == 0) {
                    MinhaListaActivity.showEmptyState(contents, activity)
                    return result
                }

                val items = ArrayList<ContentItem>()
                // One counter and one result list are shared by every FavoriteLoadCallback created
                // below, along with total.
                val done = Ref.IntRef()

                list.forEach { m ->
                    val tmdbId = (m["tmdbId"] as? Number)?.toInt() ?: return@forEach
                    val uid = m["type"] as? String ?: return@forEach

                    // Movies use callback mode 0 and series use mode 1; both query
                    // ContentsRepository with the same type string.
                    if (uid == "movie") {
                        ContentsRepository.getByTmdbId(activity, tmdbId, "movie",
                            FavoriteLoadCallback(tmdbId, activity, items, uid, done, total, rowDataList, contents, adapter, uidMap, 0))
                    } else if (uid == "series") {
                        ContentsRepository.getByTmdbId(activity, tmdbId, "series",
                            FavoriteLoadCallback(tmdbId, activity, items, uid, done, total, rowDataList, contents, adapter, uidMap, 1))
                    } else {
                        // An entry of any other type starts no lookup, but it is still counted
                        // here so done can reach total.
                        done.element++
                    }
                }
            }
            // IPTV line branch: the three ObjectRef holders are passed unchanged to
            // CreateLineCallback.
            2 -> {
                val activity = target as ProfileActivity
                val entertv = text as Ref.ObjectRef<*>
                val buttonWrapper = data as Ref.ObjectRef<*>
                val progress = extra as Ref.ObjectRef<*>
                val token = (o as GetTokenResult).token
                // On a missing token the loading flag is cleared, the row is enabled again and the
                // dialog is dismissed, so the user can retry.
                if (token.isNullOrBlank()) {
                    Toast.makeText(activity, "Falha ao obter token.", Toast.LENGTH_SHORT).show()
                    activity.isLoading = false
                    (activity.binding.rowMeusDadosIptv as LinearLayout).isEnabled = true
                    activity.dismissDialog()
                    return result
                }

                val auth = activity.auth
                val projectId = auth.app.options.projectId
                val url = "https://us-central1-$projectId.cloudfunctions.net/createIptvLineFromApp"
                // POSTs an empty JSON object; the caller is identified only by the bearer token.
                val request = Request.Builder()
                    .url(url)
                    .post("{}".toRequestBody("application/json; charset=utf-8".toMediaType()))
                    .addHeader("Authorization", "Bearer $token")
                    .build()

                // enqueue runs the call on OkHttp's own threads, and CreateLineCallback in mode 4
                // handles the response or failure.
                activity.okHttp.newCall(request).enqueue(CreateLineCallback(activity, entertv, buttonWrapper, progress, 4))
            }
            // Cached favorites branch: rebuilds ContentItem objects from a query, defaulting every
            // missing field except id.
            3 -> {
                val activity = target as ProfileActivity
                val favorites = text as ArrayList<ContentItem>
                val adapter = data as FavoritesAdapter
                val order = extra as Map<*, *>

                val querySnapshot = o as QuerySnapshot
                val contents = ArrayList<ContentItem>()

                for (snapshot in querySnapshot) {
                    // A document without a string "id" is skipped entirely, whereas other missing
                    // fields fall back to defaults, with "movie" as the type.
                    val id = snapshot.getString("id") ?: continue
                    val tmdbId = snapshot.getLong("tmdbId")?.toInt() ?: 0
                    val title = snapshot.getString("title") ?: ""
                    val overview = snapshot.getString("overview") ?: ""
                    val posterPath = snapshot.getString("posterPath") ?: ""
                    val backdropPath = snapshot.getString("backdropPath") ?: ""
                    val type = snapshot.getString("type") ?: "movie"
                    val viewingLink = snapshot.getString("viewingLink") ?: ""
                    val views = snapshot.getLong("views")?.toInt() ?: 0
                    val addedAt = snapshot.getString("addedAt") ?: ""
                    val isPremium = snapshot.getBoolean("isPremium") ?: false
                    val isKids = snapshot.getBoolean("isKids") ?: false

                    contents.add(
                        ContentItem(
                            id = id,
                            tmdbId = tmdbId,
                            title = title,
                            overview = overview,
                            posterPath = posterPath,
                            backdropPath = backdropPath,
                            type = type,
                            viewingLink = viewingLink,
                            views = views,
                            addedAt = addedAt,
                            isPremium = isPremium,
                            isKids = isKids
                        )
                    )
                }

                // Sorting uses the rank map in extra through ContentItemRankComparator in mode 2;
                // lists of zero or one item are left as they are.
                if (contents.size > 1) {
                    contents.sortWith(ContentItemRankComparator(order, 2))
                }

                // The sorted list is saved as JSON under "favorites_list"; apply writes it
                // asynchronously, so the method does not wait for the disk.
                val editor = activity.getSharedPreferences("favorites_cache", Context.MODE_PRIVATE).edit()
                editor.putString("favorites_list", Gson().toJson(contents))
                editor.apply()

                // The shared list is refilled in place rather than replaced, then the adapter is
                // told that its whole data set changed.
                favorites.clear()
                favorites.addAll(contents)
                adapter.notifyDataSetChanged()
            }
            // Genre branch: the movie genre map comes from target and the TV genre map arrives as
            // the argument.
            4 -> {
                val movieGenres = target as Map<*, String>
                val activity: Activity = text as SearchActivity
                val searchActivity = data as SearchActivity
                val spinner = extra as Spinner

                val tvGenres = o as Map<*, String>
                // Merges genre names, removes duplicates and sorts them; movie {Action, Drama} and
                // TV {Drama, Kids} give [Action, Drama, Kids].
                val combined = (movieGenres.values + tvGenres.values).toSet().sorted()

                // The spinner is a view, so MergedRunnable is posted to the UI thread.
                activity.runOnUiThread(MergedRunnable(combined, 24, searchActivity, spinner))
            }
            // Admin branch: a null or empty token ends loading and shows a toast; otherwise
            // DispatchTask in mode 2 runs on a new thread.
            5 -> {
                val activity = target as UserAdminActivity
                val user = extra as AdminUser
                val firstValue = text as String
                val secondValue = data as String
                val token = (o as GetTokenResult).token
                if (token.isNullOrEmpty()) {
                    activity.setLoading(false)
                    Toast.makeText(activity, "Falha ao obter token", Toast.LENGTH_SHORT).show()
                } else {
                    Thread(DispatchTask(user, firstValue, secondValue, activity, token, 2)).run { start() }
                }
            }
            // Upload success is delegated to ChatRepository, and its return value becomes this
            // call's result.
            6 -> {
                return ChatRepository.onUploadSuccess(
                    target as StorageReference,
                    data as ChatRepository,
                    text as String,
                    extra as (Any?) -> Any?,
                    o as UploadTask.TaskSnapshot
                )
            }
            // Here the argument is the Void result of a completed update and is passed on as is.
            7 -> {
                return FeedRepository.onUpdateSuccess(
                    target as FeedRepository,
                    text as String,
                    data as Ref.IntRef,
                    extra as Function2<*, *, *>,
                    o as Void?
                )
            }
            else -> {
                // Any type code outside 0 to 7 is treated as a loaded VOD info result, which may
                // be null.
                return TvMovieDetailsActivity.onVodInfoLoaded(
                    target as TvMovieDetailsActivity,
                    text as TextView,
                    data as TextView,
                    extra as ImageView,
                    o as XtreamVodSource.VodInfo?
                )
            }
        }
        // Branches 0 to 5 fall through to here and return Unit.
        return result
    }
}
