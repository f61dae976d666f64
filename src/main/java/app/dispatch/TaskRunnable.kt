/*
 * Runs one of many small jobs, chosen by the integer id given at construction, and casts target
 * and argument to whatever that job needs. The network jobs call OkHttp with the blocking
 * execute(), so they must run off the main thread. They deliver results through runOnUiThread,
 * often by posting a new TaskRunnable: id 6 parses master codes and hands the list to id 7, and id
 * 21 parses paired devices and hands them to id 22. The other jobs update a screen directly, such
 * as series details, film filter chips, order sync, notification search, subtitle sync and a Cast
 * playback check. Any id without its own branch goes to the last branch, which reads target as a
 * ProfileCallback.
 */
package app.dispatch

import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.Toast
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.media3.exoplayer.ExoPlayer
import androidx.recyclerview.widget.RecyclerView
import app.feed.Ator as CastMember
import app.callbacks.ActivityTextWatcher
import app.callbacks.AdminCodesResultTask
import app.callbacks.AdminErrorToast
import app.callbacks.AdsListSubmitter
import app.callbacks.CallbackSuccessListener
import app.callbacks.DeviceItem
import app.callbacks.EpisodeInfo
import app.callbacks.FilmesCallbacks
import app.callbacks.HttpErrorToastRunnable
import app.callbacks.HttpFailureRunnable
import app.callbacks.MasterCode
import app.callbacks.NotificationItemClickListener
import app.callbacks.OrdersFailureListener
import app.callbacks.PairingResultTask
import app.callbacks.ProfileCallback
import app.callbacks.SeasonInfo
import app.comparators.KeyedComparator
import app.insets.InsetsListener
import app.ads2.LoadingDialog
import app.ads.CallbackDispatcher as SnapshotHandler
import com.jalritra.app.R
import com.jalritra.plus.AdminContentsConfigActivity
import com.jalritra.plus.AdminMasterCodesActivity
import com.jalritra.plus.DetalhesSeriesActivity
import com.jalritra.plus.FilmesActivity
import com.jalritra.plus.InicioActivity
import com.jalritra.plus.MainActivity
import com.jalritra.plus.ManageOrdersActivity
import com.jalritra.plus.MyOrdersActivity
import com.jalritra.plus.NotificationsActivity
import com.jalritra.plus.PairingAcceptActivity
import com.jalritra.plus.PlayerExoActivity
import com.jalritra.plus.PremiumActivity
import com.jalritra.plus.model.ContentItem
import com.jalritra.plus.repository.XtreamVodSource
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/** Runnable that performs one of several UI and network tasks, selected by [taskId]. */
class TaskRunnable(@JvmField val taskId: Int, @JvmField val target: Any?, @JvmField val argument: Any?) : Runnable {


    /**
     * Each branch casts target and argument without checks, so a wrong pair for an id throws
     * ClassCastException before the branch does any work.
     */
    override fun run() {
        // Tasks 0 to 4 are library internals, kept in TaskRunnableLibrary.
        when (taskId) {
            // Hides the progress view before showing the long toast; a null exception message
            // appears as the text "null".
            5 -> { val activity = target as AdminContentsConfigActivity; val e = argument as Exception; val internalProgress = activity.progress; internalProgress.visibility = android.view.View.GONE; android.widget.Toast.makeText(activity, "Erro ao chamar fun\u00e7\u00e3o: ${e.message}", android.widget.Toast.LENGTH_LONG).show() }
            // Posts {"onlyEnabled": false} with the bearer token and reads the body once, inside
            // use so the response is closed. A non-2xx reply goes to HttpFailureRunnable mode 1. A
            // missing "items" array counts as empty and non-object entries are skipped. Absent
            // numbers default to 0, enabled defaults to true and absent optional strings become
            // null. Any parse or IO exception becomes AdminErrorToast mode 1.
            6 -> { val activity = target as AdminMasterCodesActivity; val idToken = argument as String; try { val json = org.json.JSONObject().put("onlyEnabled", false).toString(); val mcBody = json.toRequestBody("application/json; charset=utf-8".toMediaType()); val request = Request.Builder().url(activity.baseUrl + "/adminListMasterCodes").post(mcBody).addHeader("Authorization", "Bearer $idToken").build(); activity.httpClient.newCall(request).execute().use { response -> val responseBody = response.body?.string() ?: ""; if (!response.isSuccessful) { activity.runOnUiThread(HttpFailureRunnable(activity, response, responseBody, 1)) } else { val items = org.json.JSONObject(responseBody).optJSONArray("items") ?: org.json.JSONArray(); val list = ArrayList<MasterCode>(); for (index in 0 until items.length()) { val item = items.optJSONObject(index) ?: continue; list.add(MasterCode(item.optString("code", ""), item.optInt("totalCredits", 0), item.optInt("usedCredits", 0), item.optInt("remainingCredits", 0), item.optBoolean("allowMultipleUsesPerUser", false), item.optInt("creditDurationDays", 0), item.optBoolean("enabled", true), item.optInt("totalUses", 0), item.optInt("distinctUsers", 0), item.optString("validUntil", null), item.optString("createdAt", null), item.optString("name", null), item.optString("description", null))) }; activity.runOnUiThread(TaskRunnable(7, activity, list)) } } } catch (e: Exception) { activity.runOnUiThread(AdminErrorToast(activity, e, 1)) } }
            // Replaces the adapter's list in place, so it must be mutable or clear() throws, then
            // redraws everything. The refresh spinner is stopped first, so it stops even for an
            // empty list.
            7 -> { val activity = target as AdminMasterCodesActivity; val codes = argument as ArrayList<MasterCode>; activity.binding.swipeRefresh.isRefreshing = false; val adapter = activity.adapter; val items = adapter.items as MutableList<Any>; items.clear(); items.addAll(codes); adapter.notifyDataSetChanged() }
            // If mediaStatus is null, both states are null and nothing happens. For example,
            // playerState 4 sets stillLoading, so the error callback runs and stop() follows. An
            // exception from the callback is swallowed so stop() still runs, and anything thrown
            // while reading the status is ignored.
            8 -> { val client = target as com.google.android.gms.cast.framework.media.RemoteMediaClient; val onError = argument as ((String) -> Unit)?; AdsListSubmitter.logClientState(client, "t+10s"); try { val status = client.mediaStatus; val statusPos = status?.playerState; val statusIdle = status?.idleReason; /* 4 = buffering, 5 = loading */ val stillLoading = statusPos == 5 || statusPos == 4; /* idle with an error reason */ val errIdle = statusPos == 1 && statusIdle == 4; if (stillLoading || errIdle) { if (onError != null) { try { onError("Erro ao reproduzir na TV (stream n\u00e3o compat\u00edvel)") } catch (_: Throwable) {} }; client.stop() } } catch (_: Throwable) {} }
            // Skipped once the activity is finishing or destroyed. Each pair's second value passes
            // unchanged into the cast entry, and only row 0 of the header adapter is redrawn.
            9 -> { val activity = target as DetalhesSeriesActivity; val chips = argument as List<Pair<String, String?>>; if (!activity.isFinishing && !activity.isDestroyed) { val header = activity.headerAdapter; header.cast = chips.map { CastMember(it.first, it.second) }; header.notifyItemChanged(0) } }
            // Plot, backdrop and poster are replaced only when non-blank, so earlier values stay.
            // The year falls back to "Ano desconhecido". A rating of 7.46 shows as "7.5" with the
            // default locale's decimal mark, and a null rating shows "-". Seasons are sorted
            // ascending. Episodes are sorted for display, while ids and extensions are keyed by
            // episode number, the last duplicate wins, and extensions default to "mp4". The lowest
            // season is selected; with no seasons the episode list is cleared.
            10 -> { val activity = target as DetalhesSeriesActivity; val info = argument as XtreamVodSource.SeriesInfo; if (!activity.isFinishing && !activity.isDestroyed) { val plot = info.plot; if (!plot.isNullOrBlank()) { val header = activity.headerAdapter; header.overview = info.plot; header.notifyItemChanged(0) }; val dateHeader = activity.headerAdapter; dateHeader.yearText = info.releaseDate ?: "Ano desconhecido"; dateHeader.notifyItemChanged(0); val ratingHeader = activity.headerAdapter; val rating = info.rating; ratingHeader.runtimeText = if (rating != null) String.format("%.1f", rating.toDouble()) else "-"; ratingHeader.notifyItemChanged(0); val backdropUrl = info.backdropUrl; if (!backdropUrl.isNullOrBlank()) { val header = activity.headerAdapter; header.backdropUrl = info.backdropUrl; header.notifyItemChanged(0) }; val posterUrl = info.posterUrl; if (!posterUrl.isNullOrBlank()) { val header = activity.headerAdapter; header.posterUrl = info.posterUrl; header.notifyItemChanged(0) }; val castHeader = activity.headerAdapter; castHeader.cast = info.cast.map { CastMember(it, null) }; castHeader.notifyItemChanged(0); val seasonNumbers = info.episodesBySeason.keys.sorted(); val seasons = seasonNumbers.map { SeasonInfo(it, "Temporada $it") }; activity.seasons = seasons; val seasonsHeader = activity.headerAdapter; seasonsHeader.seasons = seasons.map { Pair(it.seasonNumber, it.name) }; seasonsHeader.notifyItemChanged(0); val episodesMap = mutableMapOf<Int, List<EpisodeInfo>>(); val idsMap = mutableMapOf<Int, Map<Int, String?>>(); val extensionsMap = mutableMapOf<Int, Map<Int, String>>(); info.episodesBySeason.forEach { (seasonNumber, episodes) -> val season = episodes.sortedBy { it.episode }; episodesMap[seasonNumber] = season.map { EpisodeInfo(it.episode, it.title, it.plot, it.stillUrl) }; idsMap[seasonNumber] = episodes.associate { (it.episode) to (it.id) }; extensionsMap[seasonNumber] = episodes.associate { (it.episode) to (it.containerExtension ?: "mp4") } }; activity.episodesBySeason = episodesMap; activity.episodeIds = idsMap; activity.episodeExtensions = extensionsMap; val firstSeason = seasonNumbers.firstOrNull(); if (firstSeason != null) { activity.selectedSeason = firstSeason; val header = activity.headerAdapter; header.selectedSeasonId = firstSeason; header.notifyItemChanged(0); val episodes = activity.episodesBySeason[firstSeason] ?: emptyList(); activity.currentEpisodes = episodes; val adapter = activity.episodesAdapter; adapter.episodes = episodes; adapter.notifyDataSetChanged() } else { activity.selectedSeason = null; val adapter = activity.episodesAdapter; adapter.episodes = emptyList(); adapter.notifyDataSetChanged() } } }
            11 -> { val activity = target as FilmesActivity; val loaded = argument as List<ContentItem>?; activity.allItems = (loaded ?: emptyList()).sortedWith(KeyedComparator(15)); val internalMap = LinkedHashMap<String, Int>(); for (item in activity.allItems) { val genres = item.genres; if (genres != null) { for (genre in genres) { internalMap[genre] = (internalMap[genre] ?: 0) + 1 } } }; val internalC: Int = activity.allItems.size; val internalItems = listOf("Todos") + internalMap.keys.sorted(); val internalGroup = activity.binding.genreChips; internalGroup.removeAllViews(); for (name in internalItems) { val internalCount = if (name == "Todos") "Todos (" + "$internalC" + ")" else "$name (" + (internalMap[name] ?: 0) + ")"; val internalChip = com.google.android.material.chip.Chip(activity, null); internalChip.text = internalCount; internalChip.tag = name; internalChip.isCheckable = true; internalChip.isChecked = name == activity.selectedGenre; internalChip.isClickable = true; internalGroup.addView(internalChip) }; internalGroup.isSingleSelection = true; if (internalGroup.checkedChipId == -1 && internalGroup.childCount > 0) { val internalView = internalGroup.getChildAt(0); val internalChip2 = if (internalView is com.google.android.material.chip.Chip) internalView else null; internalChip2?.isChecked = true }; internalGroup.setOnCheckedStateChangeListener(FilmesCallbacks(activity, 0)); val internalCollection = activity.allItems; val internalMap4 = ArrayList<Int>(); for (item2 in internalCollection) { val internalYear = FilmesActivity.parseYear(item2.ano); if (internalYear != null) internalMap4.add(internalYear) }; val internalAnoGroup = activity.binding.yearChips; if (internalMap4.isEmpty()) { internalAnoGroup.removeAllViews() } else { val internalCurrentYear = java.util.Calendar.getInstance().get(java.util.Calendar.YEAR); val internalMinAno = internalMap4.minOrNull() ?: internalCurrentYear; val internalMaxAno = internalMap4.maxOrNull() ?: internalCurrentYear; val internalAnosUnicos = arrayListOf("Todos"); var internalAnoInicio = if (internalMaxAno <= internalCurrentYear) internalMaxAno else internalCurrentYear; var internalCont = 0; /* up to three most recent years as single chips */ while (internalAnoInicio >= internalMinAno && internalCont < 3) { if (internalMap4.contains(internalAnoInicio)) { internalAnosUnicos.add(internalAnoInicio.toString()); internalCont++ }; internalAnoInicio-- }; var internalN = if (internalAnoInicio >= internalMinAno) internalAnoInicio else internalMinAno; /* older years as ten-year ranges that contain at least one item */ while (internalN >= internalMinAno) { val internalInicioDecada = (internalN - 9).let { if (it < internalMinAno) internalMinAno else it }; if (internalN >= internalInicioDecada && internalMap4.any { it in internalInicioDecada..internalN }) { internalAnosUnicos.add("$internalN a $internalInicioDecada") }; internalN = internalInicioDecada - 1 }; internalAnoGroup.removeAllViews(); for (name in internalAnosUnicos) { val internalAnoChip = com.google.android.material.chip.Chip(activity, null); internalAnoChip.text = name; val internalTag = if (name == "Todos") "Todos" else if (name.contains(" a ")) { val internalPartes = name.split(" a "); if (internalPartes.size == 2) "range:${internalPartes[0]}-${internalPartes[1]}" else name } else "year:$name"; internalAnoChip.tag = internalTag; internalAnoChip.isCheckable = true; internalAnoChip.isChecked = internalAnoChip.tag == activity.selectedYear; internalAnoChip.isClickable = true; internalAnoGroup.addView(internalAnoChip) }; internalAnoGroup.isSingleSelection = true; internalAnoGroup.setOnCheckedStateChangeListener(FilmesCallbacks(activity, 2)) }; val internalOpcoes = listOf(Pair("Adi\u00e7\u00e3o (\u2193)", "ADDED_DESC"), Pair("Adi\u00e7\u00e3o (\u2191)", "ADDED_ASC"), Pair("Ano (\u2193)", "YEAR_DESC"), Pair("Ano (\u2191)", "YEAR_ASC")); val internalOrdenarGroup = activity.binding.sortChips; internalOrdenarGroup.removeAllViews(); for (opcao in internalOpcoes) { val internalRotulo = opcao.first; val internalValor = opcao.second; val internalChip3 = com.google.android.material.chip.Chip(activity, null); internalChip3.text = internalRotulo; internalChip3.tag = internalValor; internalChip3.isCheckable = true; internalChip3.isChecked = internalValor == activity.sortOrder; internalChip3.isClickable = true; internalOrdenarGroup.addView(internalChip3) }; internalOrdenarGroup.isSingleSelection = true; if (internalOrdenarGroup.checkedChipId == -1 && internalOrdenarGroup.childCount > 0) { val internalView2 = internalOrdenarGroup.getChildAt(0); val internalChip4 = if (internalView2 is com.google.android.material.chip.Chip) internalView2 else null; internalChip4?.isChecked = true }; internalOrdenarGroup.setOnCheckedStateChangeListener(FilmesCallbacks(activity, 1)); activity.applyFilters(true); val internalPtrLayout = activity.binding.swipeRefresh; if (internalPtrLayout.isRefreshing) internalPtrLayout.isRefreshing = false }
            // Keeps at most the first 12 items after sorting and builds the home sections from
            // them. The flag passed is the negation of restricted. The list update is posted to
            // the UI thread.
            12 -> { val items = target as List<ContentItem>; val activity = argument as InicioActivity; val inicioItems = items.sortedWith(KeyedComparator(16)).take(12); val homeItems = InicioActivity.buildSections(activity, inicioItems, !activity.restricted); activity.runOnUiThread(AdsListSubmitter(activity, inicioItems, homeItems, 1)) }
            // If the dialog has no message view, the safe call does nothing, and any error while
            // setting text is swallowed.
            13 -> { val msg = target as kotlin.String; val loader = argument as LoadingDialog; try { android.util.Log.d("InicioActivity", "Atualizando mensagem do loading: $msg"); loader.messageView?.text = msg } catch (_: Throwable) {} }
            // setContentView must come before findViewById, or R.id.main is not found. The loader
            // is hidden only after the insets listener is installed.
            14 -> { val activity = target as MainActivity; val loader = argument as LoadingDialog; activity.enableEdgeToEdge(); activity.setContentView(R.layout.activity_main); val insetRoot = activity.findViewById<View>(R.id.main); val insetListener = InsetsListener(8); ViewCompat.setOnApplyWindowInsetsListener(insetRoot, insetListener); loader.hide() }
            // A null list means loading failed. The code stops the spinner, re-enables the sync
            // button and shows a snackbar; duration 0 is Snackbar.LENGTH_LONG. Otherwise types
            // "tv" and "series" map to "tv" and every other type to "movie", and the set drops
            // duplicate (type, tmdbId) pairs. The set is then checked against the pedidos/all
            // document. The !! reads throw if those views were never assigned.
            15 -> { val orders = target as List<ContentItem>?; val activity = argument as ManageOrdersActivity; if (orders == null) { val internalSwipe = activity.swipe!!; internalSwipe.isRefreshing = false; val internalButton = activity.buttonSync!!; internalButton.isEnabled = true; val activityRecycler = activity.recycler!!; val activityMessage = "Falha ao carregar conte\u00fados"; com.google.android.material.snackbar.Snackbar.make(activityRecycler, activityMessage, 0).show() } else { val internalList = orders.map { val internalType = it.type.lowercase(java.util.Locale.getDefault()); val internalA = if (internalType == "tv" || internalType == "series") "tv" else "movie"; Pair(internalA, it.tmdbId) }; val internalSet = internalList.toSet(); val internalTask = activity.firestore().collection("pedidos").document("all").get(); val internalHandler = SnapshotHandler(16, internalSet, activity); internalTask.addOnSuccessListener(CallbackSuccessListener(internalHandler, 2)).addOnFailureListener(OrdersFailureListener(activity, 5)) } }
            // Duration 0 is Snackbar.LENGTH_LONG; the recycler must be non-null or the !! throws.
            16 -> { val activity = target as ManageOrdersActivity; val e = argument as Exception; val manageError = activity.recycler!!; com.google.android.material.snackbar.Snackbar.make(manageError, "Erro ao notificar: ${e.message}", 0).show() }
            // Logs the full stack trace under MyOrdersActivityLog as well as showing the message.
            17 -> { val activity = target as MyOrdersActivity; val e = argument as Exception; android.widget.Toast.makeText(activity, "Erro na busca: ${e.message}", android.widget.Toast.LENGTH_LONG).show(); android.util.Log.e("MyOrdersActivityLog", "Erro na busca", e) }
            // A null list only shows a toast, leaving contents and listeners unchanged. Threshold
            // 1 starts suggestions after one typed character. Each successful call adds another
            // TextWatcher, because addTextChangedListener appends rather than replaces.
            // onContentsReady runs last, after the listeners exist.
            18 -> { val contents = target as List<ContentItem>?; val activity = argument as NotificationsActivity; if (contents == null) android.widget.Toast.makeText(activity, "N\u00e3o foi poss\u00edvel carregar os conte\u00fados.", android.widget.Toast.LENGTH_LONG).show() else { activity.contents = contents; android.util.Log.d("NotificationsActivityLog", "Contents loaded: size=${contents.size}"); activity.binding.contentSearch.threshold = 1; activity.binding.contentSearch.addTextChangedListener(ActivityTextWatcher(activity, 2)); activity.binding.contentSearch.onItemClickListener = NotificationItemClickListener(activity); activity.onContentsReady() } }
            // Loading is turned off before the toast, so the UI is usable again even if the toast
            // fails.
            19 -> { val activity = target as NotificationsActivity; val e = argument as Exception; activity.setLoading(false); android.widget.Toast.makeText(activity, "Falha: ${e.localizedMessage}", android.widget.Toast.LENGTH_LONG).show() }
            // Comparing first skips setText when the field already holds the text, so text
            // watchers do not fire again. A null argument differs from the field's string, so it
            // clears the field.
            20 -> { val activity = target as NotificationsActivity; val text = argument as kotlin.String?; if (activity.binding.textInput.text?.toString() != text) { activity.binding.textInput.setText(text); android.util.Log.d("NotificationsActivityLog", "postDelayed re-set -> '${activity.binding.textInput.text}'") } }

            // Runs on the UI thread after id 21 has parsed the device list.
            22 -> { val sync = target as PairingAcceptActivity; val items = argument as ArrayList<DeviceItem>; sync.showItems(items) }
            // Sends the exception class name as an error code, for example
            // "exception_SocketTimeoutException".
            23 -> { val sync = target as PairingAcceptActivity; val e = argument as Throwable; sync.showError("exception_" + e.javaClass.simpleName) }
            // The position is read from the IntRef when this runs, so any change made before then
            // is used.
            24 -> { val activity = target as RecyclerView; val position = argument as kotlin.jvm.internal.Ref.IntRef; activity.smoothScrollToPosition(position.element) }
            // Posts "{}" with the bearer token. An unreadable body becomes "" and unparseable JSON
            // becomes an empty object, so both lead to "ok" false and PairingResultTask mode 0. A
            // non-2xx reply goes to HttpErrorToastRunnable mode 0. Non-object entries and blank
            // codes are skipped. createdAtMs is null when absent or 0, blank tvInstanceId and
            // pairingCode become null, and an absent name stays null. Any throwable leads to
            // PairingResultTask mode 1.
            21 -> { val activity = target as PairingAcceptActivity; val idToken = argument as String; try { val reqBuilder = Request.Builder().url(activity.listUrl).apply { post("{}".toRequestBody("application/json; charset=utf-8".toMediaType())) }.addHeader("Authorization", "Bearer $idToken"); activity.httpClient.newCall(reqBuilder.build()).execute().use { response -> val body = try { response.body?.string() ?: "" } catch (_: Throwable) { "" }; if (!response.isSuccessful) { activity.runOnUiThread(HttpErrorToastRunnable(activity, response, 0)) } else { val json = try { org.json.JSONObject(body) } catch (_: Throwable) { org.json.JSONObject() }; if (!json.optBoolean("ok", false)) { activity.runOnUiThread(PairingResultTask(activity, 0)) } else { val items = json.optJSONArray("items"); val list = ArrayList<DeviceItem>(); if (items != null) { for (index in 0 until items.length()) { val item = items.optJSONObject(index) ?: continue; val code = item.optString("code", ""); if (code.isBlank()) continue; val tvInstanceId = item.optString("tvInstanceId", ""); val status = item.optString("status", ""); val createdAtMs = if (item.has("createdAtMs")) item.optLong("createdAtMs") else null; val pairingCode = item.optString("pairingCode", ""); val name: String? = item.optString("name", null); list.add(DeviceItem(code, name, if (createdAtMs == 0L) null else createdAtMs, tvInstanceId.ifBlank { null }, pairingCode.ifBlank { null }, status)) } }; activity.runOnUiThread(TaskRunnable(22, activity, list)) } } } } catch (_: Throwable) { activity.runOnUiThread(PairingResultTask(activity, 1)) } }
            // The URL is read from the ObjectRef when this runs; null loads "" and any error is
            // ignored.
            25 -> { val activity = target as WebView; val urlRef = argument as kotlin.jvm.internal.Ref.ObjectRef<*>; try { val finalUrl = urlRef.element as kotlin.String?; activity.loadUrl(finalUrl ?: "") } catch (_: kotlin.Throwable) {} }
            // If the adjusted file is null, nothing changes and no toast is shown. The sign comes
            // from the number itself: 1500 ms shows "+1.5s", -500 ms shows "-0.5s" and 0 shows
            // "0.0s".
            26 -> { val activity = target as PlayerExoActivity; val source = argument as java.io.File; val adjusted = activity.adjustSubtitleFile(source, activity.subtitleOffsetMs); if (adjusted != null) { val finalFile = adjusted; activity.applySubtitle(finalFile); val offset = activity.subtitleOffsetMs; val sign = if (offset > 0) "+" else ""; val seconds = offset.toDouble() / 1000; val message = "Sincronia ajustada: ${sign}" + seconds + "s"; android.widget.Toast.makeText(activity, message, android.widget.Toast.LENGTH_SHORT).show() } }
            // Starts from the current parameters so the other selections survive. In media3, track
            // type 3 is C.TRACK_TYPE_TEXT, so this re-enables text tracks and prefers "pt".
            // Failures are only logged.
            27 -> { val player = target as ExoPlayer; val activity = argument as PlayerExoActivity; val tag = activity.logTag; try { val currentParameters = player.trackSelectionParameters; val builder = currentParameters.buildUpon(); builder.setPreferredTextLanguage("pt"); builder.setTrackTypeDisabled(3, false); player.trackSelectionParameters = builder.build(); android.util.Log.d(tag, "[subs] Re-enabled subtitles after adjustment") } catch (e: kotlin.Exception) { android.util.Log.e(tag, "[subs] Error re-enabling subtitles", e) } }
            // The loader is hidden before the short toast is shown.
            28 -> { val loader = target as LoadingDialog; val activity = argument as PremiumActivity; loader.hide(); Toast.makeText(activity, "Falha ao iniciar pagamento", Toast.LENGTH_SHORT).show() }
            else -> { val callback = target as ProfileCallback; val ref = argument as kotlin.jvm.internal.Ref.BooleanRef; callback.invoke(ref.element) }
        }
    }
}
