/*
 * Routes every callback of the series detail screen through one function object: the `branch`
 * given at construction fixes which handler `invoke` runs, and `p1` is cast to whatever that
 * handler expects. The handlers read and write shared state on `activity`, such as `resolved`,
 * `selectedSeason`, `availabilityBySeason` and the per-season maps, so each handler sees what
 * earlier handlers stored. The play, download, report and download-state handlers settle on a
 * season first, then take one of two routes. If `isDirectSource` is set, they build an Xtream
 * series URL from `VodSourceConfig`; otherwise they use the content item's `tmdbId`. Most branches
 * return `Unit`, branch 10 returns a Boolean and branch 11 returns an `EpisodeDownloadState` or
 * null.
 */
package app.series

import android.content.Intent
import android.util.Log
import android.view.View
import android.widget.Toast
import app.dispatch.TaskRunnable
import app.ads2.AdsManager
import app.ads2.ContinueWatchingRepo
import app.ads2.InterstitialAdManager
import app.ads2.LoadingDialog
import app.ads2.TokenManager
import app.download.DownloadsRepository
import app.feed.EpisodeDownloadState
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.firestore.DocumentSnapshot
import com.jalritra.app.R
import com.jalritra.plus.DetalhesSeriesActivity
import com.jalritra.plus.PremiumActivity
import com.jalritra.plus.downloads.DownloadsActivity
import com.jalritra.plus.model.ContentItem
import com.jalritra.plus.repository.VodSourceConfig
import com.jalritra.plus.repository.XtreamVodSource
import kotlin.jvm.internal.Ref
import app.callbacks.SignedUrlCallback3
import app.callbacks.SeriesHeaderUpdater
import app.callbacks.SeriesPlaybackTask
import app.callbacks.SeriesDetailsCallback
import app.callbacks.SeriesDetailsAction
import app.callbacks.SeasonInfo
import app.callbacks.EpisodeReportClickListener
import app.callbacks.EpisodeInfo
import app.callbacks.DialogDismissListener
import app.callbacks.DetalhesSeriesRunner

// One class serves several callbacks of the series screen; branch picks which one.
class SeriesCallback(
    private val activity: DetalhesSeriesActivity,
    private val branch: Int
) : (Any?) -> Any? {
    /**
     * The caller must pass a `p1` of the type the branch casts to; a wrong type throws
     * `ClassCastException` on the first line of the branch. Any branch value not matched below,
     * including negatives, falls into the last `else` handler.
     */
    override fun invoke(p1: Any?): Any? {
        when (branch) {
            0 -> {
                // Handles the user document: `premium` is read from its `data` map and defaults to
                // false when the map, the key or a Boolean value is missing. The result is stored
                // in `activity.resolved`, which branches 3 and 5 later read, so this must run
                // before those for ads and the premium route to behave as intended.
                val document = p1 as DocumentSnapshot
                val data = document.get("data") as? Map<*, *>
                val premium = data?.get("premium") as? Boolean ?: false
                activity.resolved = premium
                Log.d("DetalhesSeriesLog", "Usuário premium? $premium")
                if (!activity.resolved) {
                    Log.d("DetalhesSeriesLog", "Carregando anúncios (usuário NÃO premium)")
                    // Ads are only preloaded for users who are not premium, so premium users never
                    // fetch interstitials or banner ads through this path.
                    InterstitialAdManager.getInstance(activity).loadInterstitial()
                    AdsManager.getInstance(activity).loadAds()
                } else Log.d("DetalhesSeriesLog", "Usuário premium: não exibe anúncios")
                return Unit
            }

            1 -> {
                // Only the cast list is forwarded, to a `TaskRunnable` with code 9 on the UI
                // thread, so the list may be delivered from a background thread.
                val castList = p1 as List<*>
                activity.runOnUiThread(
                    TaskRunnable(
                        9,
                        activity,
                        castList
                    )
                )
                return Unit
            }

            2 -> {
                val settingsDoc = p1 as DocumentSnapshot
                // Reads the settings document. Unlike `premium`, a missing or non-Boolean
                // `allow_download_with_ad` defaults to true, and that value is stored in
                // `activity.autoSelect`.
                val data = settingsDoc.get("data") as? Map<*, *>
                val autoSelect = data?.get("allow_download_with_ad") as? Boolean ?: true
                activity.autoSelect = autoSelect
                return Unit
            }

            3 -> {
                // Play handler for a tapped episode. It picks a season, then chooses the direct
                // Xtream URL, a locally available episode, or a remote stream check, and applies
                // the ad or premium choice on the way.
                val episode = p1 as EpisodeInfo
                val episodeNum = episode.episodeNumber
                // The season is kept in a `Ref.ObjectRef` because the same mutable holder is
                // passed into `showAdAndOpenEpisode`, `showAdAndPlayEpisode` and the dialog
                // actions below, rather than a copied Int.
                val seasonNum = Ref.ObjectRef<Int?>()
                seasonNum.element = activity.selectedSeason
                val availabilityMap = activity.availabilityBySeason
                // Season fallback when none is chosen. With exactly one season it takes that
                // season's number; otherwise it takes the first key in `availabilityBySeason`
                // iteration order whose list is non-empty. Example: seasons has two entries and
                // the map iterates as {1: [], 2: [ep]}, so season 2 is picked. The pick is also
                // written back to `activity.selectedSeason`.
                if (seasonNum.element == null) {
                    if (seasonNum.element == null && activity.seasons.size == 1) {
                        val seasonInfo: SeasonInfo = activity.seasons.first()
                        val firstNum: Int = seasonInfo.seasonNumber
                        seasonNum.element = firstNum
                        activity.selectedSeason = firstNum
                    }
                    if (seasonNum.element == null) {
                        val firstAvail = availabilityMap.entries.firstOrNull { it.value.isNotEmpty() }
                        if (firstAvail != null) {
                            val availSeasonNum = firstAvail.key
                            seasonNum.element = availSeasonNum
                            activity.selectedSeason = availSeasonNum
                        }
                    }
                }
                val intent3 = activity.intent
                // The content item comes from the launching intent's `content_item` extra; if it
                // is missing or not a `ContentItem`, the branch falls to the toast in the else
                // branch.
                val item = intent3.getSerializableExtra("content_item") as? ContentItem
                if (seasonNum.element != null && item != null) {
                    if (activity.isDirectSource) {
                        val config = VodSourceConfig.read(activity)
                        val base = config.xtreamHost?.trim() ?: ""
                        val user = config.xtreamUser?.trim() ?: ""
                        val pass = config.xtreamPass?.trim() ?: ""
                        // In direct mode `errorState` maps season, then episode number, to the
                        // stream id used in the URL, and `emptyState` maps them to the container
                        // extension. A missing or blank extension becomes `mp4`.
                        val sid = activity.errorState[seasonNum.element]?.get(episodeNum) ?: ""
                        val ext2 = activity.emptyState[seasonNum.element]?.get(episodeNum)?.trim() ?: ""
                        val ext = if (ext2.isBlank()) {
                            "mp4"
                        } else {
                            ext2
                        }
                        // All four values must be non-blank and the mode must be `XTREAM`;
                        // otherwise no URL is built and the invalid-configuration toast is shown
                        // instead.
                        if (config.mode == VodSourceConfig.Mode.XTREAM && !base.isBlank() && !user.isBlank() && !pass.isBlank() && !sid.isBlank()
                        ) {
                            val url = "${VodSourceConfig.normalizeHost(base)}/series/$user/$pass/$sid.$ext"
                            // The stored play-choice mode selects the route. `ad` always plays
                            // after an ad, passing false. `premium` plays with true only when
                            // `resolved` is set and otherwise opens `PremiumActivity`. Any other
                            // value, including null, asks the user through the choice dialog.
                            val choice = activity.getPlayChoiceMode()
                            if (choice == "ad") {
                                DetalhesSeriesActivity.showAdAndOpenEpisode(
                                    activity,
                                    url,
                                    seasonNum,
                                    episode,
                                    false
                                )
                            } else if (choice == "premium") {
                                if (activity.resolved) {
                                    DetalhesSeriesActivity.showAdAndOpenEpisode(
                                        activity,
                                        url,
                                        seasonNum,
                                        episode,
                                        true
                                    )
                                } else {
                                    activity.startActivity(
                                        Intent(
                                            activity,
                                            PremiumActivity::class.java
                                        )
                                    )
                                }
                            } else {
                                // The dialog gets two actions built with the same URL, season
                                // holder and episode and differing only in their last argument, 0
                                // or 1, so each button runs its own variant.
                                activity.showPlayChoiceDialog(
                                    activity.resolved,
                                    SeriesDetailsAction(
                                        activity,
                                        url,
                                        seasonNum,
                                        episode,
                                        0
                                    ),
                                    SeriesDetailsAction(
                                        activity,
                                        url,
                                        seasonNum,
                                        episode,
                                        1
                                    )
                                )
                            }
                        } else {
                            Toast.makeText(
                                activity,
                                "Configuração Xtream inválida.",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } else if (activity.availableEpisodes.contains(episodeNum)) {
                        val choice = activity.getPlayChoiceMode()
                        if (choice == "ad") {
                            DetalhesSeriesActivity.showAdAndPlayEpisode(
                                activity,
                                seasonNum,
                                episode,
                                item,
                                false
                            )
                        } else if (choice == "premium") {
                            if (activity.resolved) {
                                DetalhesSeriesActivity.showAdAndPlayEpisode(
                                    activity,
                                    seasonNum,
                                    episode,
                                    item,
                                    true
                                )
                            } else {
                                activity.startActivity(
                                    Intent(
                                        activity,
                                        PremiumActivity::class.java
                                    )
                                )
                            }
                        } else {
                            activity.showPlayChoiceDialog(
                                activity.resolved,
                                SeriesDetailsCallback(
                                    activity,
                                    seasonNum,
                                    episode,
                                    item,
                                    0
                                ),
                                SeriesDetailsCallback(
                                    activity,
                                    seasonNum,
                                    episode,
                                    item,
                                    1
                                )
                            )
                        }
                    } else {
                        // The `!!` holds because this code is reached only after the check that
                        // `seasonNum.element` is non-null.
                        val sNum = seasonNum.element!!
                        val baseUrl = activity.baseUrl
                        if (!baseUrl.isNullOrEmpty()) {
                            val urlk = baseUrl
                            val tmdb = item.tmdbId
                            val url = "$urlk/content/tv/$tmdb/$sNum/${episode.episodeNumber}.mp4"
                            Thread(
                                StreamCheckRunnable(
                                    sNum,
                                    episode.episodeNumber,
                                    activity,
                                    item,
                                    url
                                )
                            ).start()
                        } else activity.runOnUiThread(
                            DetalhesSeriesRunner(activity, 1)
                        )
                    }
                } else {
                    // The toast tells the user to pick a season when some season has episodes, and
                    // otherwise reports that seasons are still loading. An empty map, or a map
                    // whose lists are all empty, gives the loading message.
                    val msg = if (availabilityMap.isNotEmpty() && availabilityMap.values.any { it.isNotEmpty() }) "Selecione uma temporada" else "Carregando temporadas..."
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                }
                return Unit
            }

            4 -> {
                // Season selection: the season is stored both on the activity and on the header
                // adapter, and item 0 of the header is rebound so that it shows the new selection.
                val season = p1 as Int
                activity.selectedSeason = season
                activity.headerAdapter.selectedSeasonId = season
                activity.headerAdapter.notifyItemChanged(0)
                val intent2 = activity.intent
                val item = intent2.getSerializableExtra("content_item") as? ContentItem
                if (activity.isDirectSource) {
                    // In direct mode the episodes already sit in `progressState` keyed by season,
                    // so no request is made; an unknown season shows an empty list. Otherwise
                    // episodes are loaded by tmdbId, and when the intent has no content item
                    // nothing is loaded.
                    activity.episodes = activity.progressState[season] ?: emptyList()
                    activity.episodesAdapter.episodes = activity.episodes
                    activity.episodesAdapter.notifyDataSetChanged()
                } else if (item != null) {
                    activity.loadSeasonEpisodes(
                        item.tmdbId,
                        season,
                        activity.episodesAdapter
                    )
                }
                return Unit
            }

            5 -> {
                // Banner visibility depends on `resolved` at the time this runs: non-premium users
                // get a visible, freshly requested banner and premium users get a `GONE` view with
                // no request.
                val adView = p1 as AdView
                val resolved = activity.resolved
                if (!resolved) {
                    adView.visibility = View.VISIBLE
                    adView.loadAd(AdRequest.Builder().build())
                } else adView.visibility = View.GONE
                return Unit
            }

            6 -> {
                // Download handler. It uses the same season fallback as play, then checks existing
                // downloads so that a finished episode opens the downloads screen and an active
                // one is not queued twice.
                val episode = p1 as EpisodeInfo
                val episodeNum = episode.episodeNumber
                var selSeason = activity.selectedSeason
                val availabilityMap = activity.availabilityBySeason
                if (selSeason == null) {
                    if (activity.seasons.size == 1) {
                        val seasonInfo: SeasonInfo = activity.seasons.first()
                        val firstNum: Int = seasonInfo.seasonNumber
                        activity.selectedSeason = firstNum
                        selSeason = firstNum
                    }
                    if (selSeason == null) {
                        val firstAvail = availabilityMap.entries.firstOrNull { it.value.isNotEmpty() }
                        if (firstAvail != null) {
                            val availSeasonNum = firstAvail.key
                            activity.selectedSeason = availSeasonNum
                            selSeason = availSeasonNum
                        }
                    }
                }
                val intent3 = activity.intent
                val contentItem = intent3.getSerializableExtra("content_item") as? ContentItem
                if (selSeason != null && contentItem != null) {
                    if (activity.isDirectSource) {
                        val sNum = selSeason
                        val episodeNum2 = episode.episodeNumber
                        val config = VodSourceConfig.read(activity)
                        val base = config.xtreamHost?.trim() ?: ""
                        val user = config.xtreamUser?.trim() ?: ""
                        val pass = config.xtreamPass?.trim() ?: ""
                        val sid = activity.errorState[sNum]?.get(episodeNum2) ?: ""
                        val ext2 = activity.emptyState[sNum]?.get(episodeNum2)?.trim() ?: ""
                        val ext = if (ext2.isBlank()) {
                            "mp4"
                        } else {
                            ext2
                        }
                        if (config.mode == VodSourceConfig.Mode.XTREAM && !base.isBlank() && !user.isBlank() && !pass.isBlank() && !sid.isBlank()
                        ) {
                            val url = "${VodSourceConfig.normalizeHost(base)}/series/$user/$pass/$sid.$ext"
                            // In direct mode a download is identified by an id built from the URL
                            // without its query string plus tmdbId, season and episode. Any lookup
                            // that must find this entry, such as branches 10 and 11, has to build
                            // the same id from the same parts.
                            val cwId = ContinueWatchingRepo.buildIdForEpisode2(
                                url.substringBefore('?'),
                                contentItem.tmdbId,
                                sNum,
                                episodeNum2
                            )
                            val existing = DownloadsRepository.list2(
                                activity
                            )
                                .find { it.id == cwId && it.type == "episode" && it.status == "success" && !it.localPath.isNullOrBlank() }
                            if (existing != null) {
                                activity.startActivity(
                                    Intent(
                                        activity,
                                        DownloadsActivity::class.java
                                    )
                                )
                                return Unit
                            } else {
                                val downloads = DownloadsRepository.list2(
                                    activity
                                )
                                if (downloads.isNotEmpty()) {
                                    for (d in downloads)
                                        // Entries that are `pending` or `running` for the same id
                                        // stop the request with a toast, so tapping repeatedly
                                        // does not start a second download of the same episode.
                                        if (d.type == "episode" && d.id == cwId && (d.status == "pending" || d.status == "running")) {
                                            Toast.makeText(
                                                activity,
                                                "Download já em andamento",
                                                Toast.LENGTH_SHORT
                                            ).show()
                                            return Unit
                                        }
                                }
                            }
                            // Only reached when the URL checks passed and no finished or active
                            // entry exists; `downloadEpisode` is given the direct URL.
                            activity.downloadEpisode(
                                contentItem,
                                sNum,
                                episodeNum2,
                                url
                            )
                        } else {
                            Toast.makeText(
                                activity,
                                "Configuração Xtream inválida.",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                        // Direct mode always ends here, so the signed-URL flow below runs only for
                        // non-direct content.
                        return Unit
                    }
                    // Despite its name, `existing` holds the selected season number; it is used as
                    // the season segment of the storage path and passed to the success callback.
                    val existing = selSeason
                    val eNum = episode.episodeNumber
                    val downloads = DownloadsRepository.list2(
                        activity
                    )
                    // Outside direct mode, downloads are matched by tmdbId, season and episode
                    // rather than by a built id.
                    val idMatch = downloads.find {
                        it.type == "episode" && it.tmdbId == contentItem.tmdbId && it.season == selSeason && it.episode == eNum && it.status == "success" && !it.localPath
                            .isNullOrBlank()
                    }
                    if (idMatch != null) {
                        activity.startActivity(
                            Intent(
                                activity,
                                DownloadsActivity::class.java
                            )
                        )
                        return Unit
                    } else {
                        val downloads = DownloadsRepository.list2(
                            activity
                        )
                        if (downloads.isNotEmpty()) {
                            for (d in downloads)
                                if (d.type == "episode" && d.tmdbId == contentItem.tmdbId && d.season == selSeason && d.episode == eNum && (d.status == "pending" || d.status == "running")) {
                                    Toast.makeText(
                                        activity,
                                        "Download já em andamento",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    return Unit
                                }
                        }
                    }
                    val tmdb2 = contentItem.tmdbId
                    val dialog =
                        LoadingDialog(
                            activity
                        )
                    // The loading dialog is shown before the signed-URL request and handed to both
                    // callbacks, so whichever of them runs can dismiss it.
                    dialog.show("Carregando...")
                    // Example: tmdbId 1399, season 2 and episode 3 give `/tv/1399/2/3.mp4`. The
                    // same path is passed to `SeriesPlaybackTask`, while `SignedUrlCallback3`
                    // receives the content item, season and episode separately.
                    val storagePath = "/tv/$tmdb2/$existing/$eNum.mp4"
                    Log.d("SignedUrlDebug", "Series download: requesting signed for path=$storagePath")
                    // `getSignedDownloadUrl` takes the path and two callbacks, a
                    // `SeriesPlaybackTask` and a `SignedUrlCallback3`; what each one does is
                    // defined in those classes.
                    TokenManager.helper
                        .forContext(activity).getSignedDownloadUrl(
                            storagePath,
                            SeriesPlaybackTask(
                                activity,
                                dialog,
                                storagePath
                            ),
                            SignedUrlCallback3(
                                activity,
                                dialog,
                                contentItem,
                                existing,
                                eNum
                            )
                        )
                } else {
                    val msg = if (availabilityMap.isNotEmpty() && availabilityMap.values.any { it.isNotEmpty() }) "Selecione uma temporada" else "Carregando temporadas..."
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                }
                return Unit
            }

            7 -> {
                // Only a false value has an effect: it clears `favorite` and posts
                // `DetalhesSeriesRunner` code 2. A true value leaves the state unchanged.
                if (!(p1 as Boolean)) {
                    activity.favorite = false
                    activity.runOnUiThread(DetalhesSeriesRunner(activity, 2))
                }
                return Unit
            }

            8 -> {
                // Mirror of branch 7: a false value sets `favorite` and posts runner code 0, and a
                // true value does nothing.
                if (!(p1 as Boolean)) {
                    activity.favorite = true
                    activity.runOnUiThread(DetalhesSeriesRunner(activity, 0))
                }
                return Unit
            }

            9 -> {
                // Report handler. After the shared season fallback it builds a report dialog from
                // `R.layout.dialog_report` and only shows it when both a season and a content item
                // are known.
                val episode = p1 as EpisodeInfo
                val episodeNum = episode.episodeNumber
                var selSeason = activity.selectedSeason
                val availabilityMap = activity.availabilityBySeason
                if (selSeason == null) {
                    if (activity.seasons.size == 1) {
                        val seasonInfo: SeasonInfo = activity.seasons.first()
                        val firstNum: Int = seasonInfo.seasonNumber
                        activity.selectedSeason = firstNum
                        selSeason = firstNum
                    }
                    if (selSeason == null) {
                        val firstAvail = availabilityMap.entries.firstOrNull { it.value.isNotEmpty() }
                        if (firstAvail != null) {
                            val availSeasonNum = firstAvail.key
                            activity.selectedSeason = availSeasonNum
                            selSeason = availSeasonNum
                        }
                    }
                }
                val intent3 = activity.intent
                val contentItem = intent3.getSerializableExtra("content_item") as? ContentItem
                if (selSeason != null && contentItem != null) {
                    val sNum = selSeason
                    val inflater = activity.layoutInflater
                    val view =
                        inflater.inflate(R.layout.dialog_report, null)
                    val playerTrava =
                        view.findViewById<View>(R.id.checkPlayerTrava) as MaterialCheckBox
                    val playerNao =
                        view.findViewById<View>(R.id.checkPlayerNaoFunciona) as MaterialCheckBox
                    val naoCarrega =
                        view.findViewById<View>(R.id.checkConteudoIncorreto) as MaterialCheckBox
                    val descricao =
                        view.findViewById<View>(R.id.inputDescricao) as TextInputEditText
                    val btnCancelar =
                        view.findViewById<View>(R.id.btnCancelar) as MaterialButton
                    val btnEnviar =
                        view.findViewById<View>(R.id.btnEnviar) as MaterialButton
                    val builder =
                        MaterialAlertDialogBuilder(
                            activity
                        )
                    builder.setView(view)
                    builder.setCancelable(true)
                    // The dialog is created before the listeners are set because both the cancel
                    // and send listeners need the dialog instance to act on it.
                    val dialog = builder.create()
                    btnCancelar.setOnClickListener(
                        DialogDismissListener(
                            dialog,
                            2
                        )
                    )
                    val episodeNum2 = episodeNum
                    val ownerActivity = activity
                    // The send listener gets the description field, the three checkboxes, the
                    // item, season and episode, and the dialog. The activity is passed twice, in
                    // two separate parameter positions.
                    btnEnviar.setOnClickListener(
                        EpisodeReportClickListener(
                            descricao,
                            ownerActivity,
                            contentItem,
                            sNum,
                            episodeNum2,
                            ownerActivity,
                            playerTrava,
                            playerNao,
                            naoCarrega,
                            dialog
                        )
                    )
                    dialog.show()
                    return Unit
                } else {
                    val msg = if (availabilityMap.isNotEmpty() && availabilityMap.values.any { it.isNotEmpty() }) "Selecione uma temporada" else "Carregando temporadas..."
                    Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
                }
                return Unit
            }

            10 -> {
                // Download-state check returning a Boolean. Unlike the other episode branches it
                // has no season fallback: a null `selectedSeason` or a missing content item
                // returns false at once.
                val episode = p1 as EpisodeInfo
                val episodeNum = episode.episodeNumber
                val downloads = DownloadsRepository.list2(
                    activity
                )
                val intent3 = activity.intent
                val item =
                    intent3.getSerializableExtra("content_item") as? ContentItem
                val tid = item?.tmdbId
                val season = activity.selectedSeason
                if (item != null && season != null) {
                    if (activity.isDirectSource) {
                        val sNum = season
                        val episodeNum2 = episode.episodeNumber
                        val config = VodSourceConfig.read(activity)
                        val base = config.xtreamHost?.trim() ?: ""
                        val user = config.xtreamUser?.trim() ?: ""
                        val pass = config.xtreamPass?.trim() ?: ""
                        val sid = activity.errorState[sNum]?.get(episodeNum2) ?: ""
                        val ext2 = activity.emptyState[sNum]?.get(episodeNum2)?.trim() ?: ""
                        val ext = if (ext2.isBlank()) {
                            "mp4"
                        } else {
                            ext2
                        }
                        if (config.mode == VodSourceConfig.Mode.XTREAM && !base.isBlank() && !user.isBlank() && !pass.isBlank() && !sid.isBlank()
                        ) {
                            val url = "${VodSourceConfig.normalizeHost(base)}/series/$user/$pass/$sid.$ext"
                            val cwId = ContinueWatchingRepo.buildIdForEpisode2(
                                url.substringBefore('?'),
                                item.tmdbId,
                                sNum,
                                episodeNum2
                            )
                            // True only for an entry with the built id, type `episode`, status
                            // `success` and a non-blank local path. Invalid Xtream settings skip
                            // the loop and give false.
                            if (downloads.isNotEmpty())
                                for (d in downloads)
                                    if (d.id == cwId) {
                                        if (d.type == "episode" && d.status == "success") {
                                            val lp = d.localPath
                                            if (lp != null && !lp.isBlank()) return true
                                        }
                                    }
                        }
                        return false
                    }
                    // Outside direct mode the same success-with-file test applies, matching by
                    // tmdbId, season and episode number; an empty download list returns false.
                    if (tid != null && !downloads.isNullOrEmpty()) {
                        for (d in downloads)
                            if (d.type == "episode" && d.tmdbId == tid && d.season == season && d.episode == episodeNum) {
                                if (d.status == "success") {
                                    val lp = d.localPath
                                    if (lp != null && !lp.isBlank()) return true
                                }
                            }
                    }
                    return false
                }
                return false
            }

            11 -> {
                // Returns the download progress state for an episode, or null when no season is
                // selected, the intent has no item, no entry matches, or the Xtream settings are
                // incomplete.
                val episode = p1 as EpisodeInfo
                val intent3 = activity.intent
                val item =
                    intent3.getSerializableExtra("content_item") as? ContentItem
                val season = activity.selectedSeason
                if (item != null && season != null) {
                    val downloads = DownloadsRepository.list2(
                        activity
                    )
                    if (activity.isDirectSource) {
                        val sNum = season
                        val episodeNum2 = episode.episodeNumber
                        val config = VodSourceConfig.read(activity)
                        val base = config.xtreamHost?.trim() ?: ""
                        val user = config.xtreamUser?.trim() ?: ""
                        val pass = config.xtreamPass?.trim() ?: ""
                        val sid = activity.errorState[sNum]?.get(episodeNum2) ?: ""
                        val ext2 = activity.emptyState[sNum]?.get(episodeNum2)?.trim() ?: ""
                        val ext = if (ext2.isBlank()) {
                            "mp4"
                        } else {
                            ext2
                        }
                        if (config.mode == VodSourceConfig.Mode.XTREAM && !base.isBlank() && !user.isBlank() && !pass.isBlank() && !sid.isBlank()
                        ) {
                            val url = "${VodSourceConfig.normalizeHost(base)}/series/$user/$pass/$sid.$ext"
                            val tid = item.tmdbId
                            val cwId = ContinueWatchingRepo.buildIdForEpisode2(
                                url.substringBefore('?'),
                                tid,
                                sNum,
                                episodeNum2
                            )
                            // The first entry with the built id and type `episode` is used
                            // whatever its status, so pending, failed and finished entries all
                            // produce a state.
                            val match = downloads.find { it.id == cwId && it.type == "episode" }
                            if (match != null) {
                                // A null status becomes an empty string; progress and total bytes
                                // are copied from the entry as they are.
                                return EpisodeDownloadState(
                                    match.status ?: "",
                                    match.progress,
                                    match.totalBytes
                                )
                            }
                        }
                        return null
                    }
                    val tid2 = item.tmdbId
                    // Non-direct lookup by tmdbId, season and episode, again ignoring status and
                    // taking the first match in list order.
                    val match2 = downloads.find { it.type == "episode" && it.tmdbId == tid2 && it.season == season && it.episode == episode.episodeNumber }
                    return if (match2 != null) {
                        EpisodeDownloadState(match2.status ?: "", match2.progress, match2.totalBytes)
                    } else {
                        null
                    }
                }
                return null
            }

            12 -> {
                // Forwards the Xtream series info to `TaskRunnable` code 10 on the UI thread, just
                // as branch 1 does with code 9.
                val seriesInfo = p1 as XtreamVodSource.SeriesInfo
                activity.runOnUiThread(
                    TaskRunnable(
                        10,
                        activity,
                        seriesInfo
                    )
                )
                return Unit
            }

            13 -> {
                // The string may be null and is passed on as it is. This branch uses header
                // updater mode 1, while every other branch value uses mode 0.
                val str = p1 as String?
                activity.runOnUiThread(
                    SeriesHeaderUpdater(activity, str, 1)
                )
                return Unit
            }

            else -> {
                // Catch-all for branch values not listed above: the nullable string goes to
                // `SeriesHeaderUpdater` mode 0 on the UI thread.
                val str = p1 as String?
                activity.runOnUiThread(
                    SeriesHeaderUpdater(activity, str, 0)
                )
                return Unit
            }
        }
    }
}
