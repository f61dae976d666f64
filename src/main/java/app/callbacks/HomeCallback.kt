/*
 * Runs one of several callback bodies, picked by the kind number fixed when the object is built,
 * on an untyped argument from the home screen. Kind 0 confirms removal of a continue-watching
 * Item. Kinds 1 and 3 apply a premium flag. Kind 2 turns a Firestore config document into an
 * update dialog. Kinds 4 to 6 open a ContentItem, and any other kind opens a continue-watching
 * Item in the player. Each branch casts o to the type it expects without checking, so the caller
 * must pair each kind with the matching argument. Branches share state through fields on the
 * passed InicioActivity, such as isPremiumUser, nativeAdCount, adListener and updateShown.
 */
package app.callbacks

import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.TextView
import com.google.android.material.button.MaterialButton
import com.google.firebase.firestore.DocumentSnapshot
import com.jalritra.app.R
import com.jalritra.plus.InicioActivity
import com.jalritra.plus.PlayerExoActivity
import com.jalritra.plus.model.ContentItem
import app.ads.DispatchAction2
import app.ads2.Item
import app.ads2.LoadingDialog
import app.ads2.NativeAdPool
import app.ads2.TokenManager
import app.ads2.UpdateInstaller
import ui.PremiumUiRunnable
import streaming.StreamUrls
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import kotlin.Function1 as Callback2
import kotlin.jvm.internal.Ref
import java.util.Locale
import java.util.regex.Pattern

class HomeCallback(
    @JvmField val activity: InicioActivity,
    @JvmField val kind: Int,
) : Callback2<Any?, Any?> {

    /**
     * The branch depends only on the constructor's kind, so one instance always runs the same code
     * path on every call; every path ends by returning Unit.
     */
    override fun invoke(o: Any?): Any? {
        when (kind) {
            0 -> {
                // Remoção de item do “Continuar assistindo”
                val item = o as Item

                // Nothing changes until the user confirms; the negative button has a null
                // listener, and AlertDialog dismisses on any button press, so cancelling only
                // closes the dialog.
                AlertDialogBuilder(activity)
                    .setTitle("Remover")
                    .setMessage("Remover este item de continuar assistindo?")
                    .setPositiveButton("Remover", DialogClickHandler(6, activity, item))
                    .setNegativeButton("Cancelar", null)
                    .show()
            }

            1 -> {
                val isPremium = o as Boolean

                // The flag is written to the activity first and then read back from it, so the
                // branch below and the later log both use the stored value.
                activity.isPremiumUser = isPremium

                if (!activity.isPremiumUser) {
                    activity.binding.nativeAdsSlider.visibility = View.VISIBLE
                    activity.binding.nativeAdsSecondary.visibility = View.VISIBLE

                    val nativeAdPool = NativeAdPool.getInstance(activity)
                    // A disabled pool reports 0 even when it holds ads, e.g. enabled=false with 3
                    // ads gives nativeAdCount 0.
                    val count = if (nativeAdPool.enabled) nativeAdPool.ads.size else 0

                    activity.nativeAdCount = count
                    Log.d("NativeAds", "Não-premium: iniciando preload de Native Ads (count=$count)...")

                    // The listener is kept on the activity and queued in the pool's pending list
                    // before prefetch(2) is called, so it is already registered when this prefetch
                    // begins.
                    val adListener = DispatchAction2(7, nativeAdPool, activity)
                    activity.adListener = adListener
                    nativeAdPool.pending.add(adListener)
                    nativeAdPool.prefetch(2)
                } else {
                    // Premium users get both ad containers removed from layout (GONE, not just
                    // hidden).
                    activity.binding.nativeAdsSlider.visibility = View.GONE
                    activity.binding.nativeAdsSecondary.visibility = View.GONE
                    Log.d("NativeAds", "Usuário premium: não habilitar anúncios nativos nos sliders")
                }

                Log.d("NativeAds", "Construindo sliders (isPremiumUser=" + activity.isPremiumUser + ")...")
                // Sliders are built on both paths, and only after ad visibility and the listener
                // have been set up.
                activity.buildSliders()
            }

            2 -> {
                // A null or nonexistent document skips the whole update check silently.
                val doc = o as DocumentSnapshot?

                if (doc != null && doc.exists()) {
                    // Each setting is looked up first in a nested "data" map, then in a top-level
                    // field of the same name, then a default; e.g. data.versionCode=42 wins over a
                    // top-level 40, and with neither present the code is 0, which later disables
                    // the check. Reading through Number accepts both Long and Double values.
                    val data = doc.get("data") as? Map<*, *>
                    val remoteVersionCode = (data?.get("versionCode") as? Number)?.toInt()
                        ?: (doc.getLong("versionCode")?.toInt() ?: 0)
                    val remoteVersionName = (data?.get("versionName") as? String)
                        ?: (doc.getString("versionName") ?: "")
                    val notes = (data?.get("notes") as? String)
                        ?: (doc.getString("notes") ?: "")
                    // A blank package name at either level is skipped, so the final fallback is
                    // this app's own package name.
                    val remotePackage = (data?.get("packageName") as? String)
                        ?.takeUnless { it.isBlank() }
                        ?: doc.getString("packageName")?.takeIf { !it.isBlank() }
                        ?: activity.packageName
                    val mandatory = (data?.get("mandatory") as? Boolean)
                        ?: (doc.getBoolean("mandatory") ?: false)
                    // Ignoring is allowed unless the config says otherwise, and the source
                    // defaults to "play", which selects the store-style dialog below.
                    val allowIgnore = (data?.get("allowIgnore") as? Boolean)
                        ?: (doc.getBoolean("allowIgnore") ?: true)
                    val updateSource = (data?.get("updateSource") as? String)
                        ?: (doc.getString("updateSource") ?: "play")
                    val updateApkUrl = (data?.get("updateApkUrl") as? String)
                        ?: (doc.getString("updateApkUrl") ?: "")

                    // API 28+ uses longVersionCode truncated to Int, older versions the deprecated
                    // versionCode; any failure yields -1.
                    val installedVersionCode = try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            activity.packageManager
                                .getPackageInfo(activity.packageName, 0)
                                .longVersionCode
                                .toInt()
                        } else {
                            @Suppress("DEPRECATION")
                            activity.packageManager
                                .getPackageInfo(activity.packageName, 0)
                                .versionCode
                        }
                    } catch (_: Exception) {
                        -1
                    }

                    // Both codes must be positive, so a missing remote code (0) or an unreadable
                    // installed code (-1) ends the branch with no dialog.
                    if (remoteVersionCode > 0 && installedVersionCode > 0) {
                        val prefs = activity.getSharedPreferences("MegaPlay_prefs", Context.MODE_PRIVATE)
                        val ignoredVersionCode = prefs.getInt("ignored_version_code", -1)
                        // A stored ignored code only suppresses that exact remote code and never a
                        // mandatory update; e.g. ignored 42 hides remote 42, but a later 43
                        // prompts again.
                        val shouldIgnore = !mandatory && ignoredVersionCode == remoteVersionCode
                        // updateShown limits prompts to once per activity instance; both dialog
                        // paths set it before showing.
                        if (!shouldIgnore && remoteVersionCode > installedVersionCode && !activity.updateShown) {
                            // Any source other than "in_app", or "in_app" with a blank URL, uses
                            // the store-style dialog built below.
                            if (updateSource != "in_app" || updateApkUrl.isBlank()) {
                                if (mandatory) return Unit
                                val dialogContentView =
                                    activity.layoutInflater.inflate(R.layout.dialog_update_prompt, null)
                                val tvTitle = dialogContentView.findViewById<TextView>(R.id.tvTitle)
                                val tvSubtitle = dialogContentView.findViewById<TextView>(R.id.tvSubtitle)
                                val tvNotesLabel = dialogContentView.findViewById<TextView>(R.id.tvNotesLabel)
                                val tvNotes = dialogContentView.findViewById<TextView>(R.id.tvNotes)
                                val btnUpdate = dialogContentView.findViewById<MaterialButton>(R.id.btnUpdate)
                                val btnLater = dialogContentView.findViewById<MaterialButton>(R.id.btnLater)
                                val btnIgnore = dialogContentView.findViewById<MaterialButton>(R.id.btnIgnore)

                                tvTitle.text = if (mandatory) "Atualização obrigatória" else "Atualização disponível"
                                // The subtitle falls back to the numeric code when no name is
                                // given, e.g. "Versão 42".
                                tvSubtitle.text =
                                    "Versão " + if (remoteVersionName.isBlank()) {
                                        remoteVersionCode.toString()
                                    } else {
                                        remoteVersionName
                                    }

                                // The notes label and text are hidden together when there are no
                                // notes, so no empty heading is shown.
                                if (notes.isBlank()) {
                                    tvNotesLabel.visibility = View.GONE
                                    tvNotes.visibility = View.GONE
                                } else {
                                    tvNotesLabel.visibility = View.VISIBLE
                                    tvNotes.visibility = View.VISIBLE
                                    tvNotes.text = notes
                                }

                                // Back-press cancelling and outside-touch cancelling both follow
                                // !mandatory.
                                val dialog = AlertDialogBuilder(activity)
                                    .setView(dialogContentView)
                                    .setCancelable(!mandatory)
                                    .create()

                                // The update button's handler receives the dialog, the activity
                                // and the package name resolved above.
                                btnUpdate.setOnClickListener(ClickHandler2(dialog, activity, remotePackage, 5))

                                if (mandatory) {
                                    btnIgnore.visibility = View.GONE
                                    btnLater.visibility = View.VISIBLE
                                    btnLater.text = "Sair do app"
                                    btnLater.setOnClickListener(ClickActionListener(7, dialog, activity))
                                } else {
                                    btnLater.visibility = View.VISIBLE
                                    btnLater.text = "Depois"
                                    btnLater.setOnClickListener(DialogDismissListener(dialog, 3))
                                    // The ignore button appears only when allowIgnore is true; its
                                    // listener receives the prefs and remoteVersionCode.
                                    if (allowIgnore) {
                                        btnIgnore.visibility = View.VISIBLE
                                        btnIgnore.setOnClickListener(
                                            DialogClickListener(prefs, remoteVersionCode, dialog),
                                        )
                                    } else {
                                        btnIgnore.visibility = View.GONE
                                    }
                                }

                                dialog.setCanceledOnTouchOutside(!mandatory)
                                dialog.setOnDismissListener(DismissListener(activity, 1))
                                // The flag is set even if the activity is finishing and the dialog
                                // is never shown, so a later call on this activity will not prompt
                                // again.
                                activity.updateShown = true
                                if (!activity.isFinishing && !activity.isDestroyed) {
                                    dialog.show()
                                }
                                return Unit
                            }

                            val apkUrl = updateApkUrl.trim().toString()
                            if (!apkUrl.lowercase(Locale.ROOT).let {
                                    it.startsWith("http://", false) ||
                                        it.startsWith("https://", false)
                                }
                            ) {
                                Log.w(
                                    "UpdateLogs",
                                    "checkPlayStoreUpdateFromConfig: updateApkUrl inválida='$updateApkUrl', esperando http(s). Ignorando update in_app."
                                )
                                return Unit
                            }

                            // A URL ending in ".json" in any case is flagged as a manifest link
                            // and passed with the URL to the action button's listener.
                            val isManifestLink =
                                apkUrl.lowercase(Locale.ROOT).endsWith(".json", false)
                            val dialogContentView =
                                activity.layoutInflater.inflate(R.layout.dialog_in_app_update_progress, null)
                            val tvTitle = dialogContentView.findViewById<TextView>(R.id.tvTitle)
                            val tvSubtitle = dialogContentView.findViewById<TextView>(R.id.tvSubtitle)
                            val tvNotesLabel = dialogContentView.findViewById<TextView>(R.id.tvNotesLabel)
                            val tvNotes = dialogContentView.findViewById<TextView>(R.id.tvNotes)
                            val pbDownload = dialogContentView.findViewById<ProgressBar>(R.id.pbDownload)
                            val tvDownloadProgress = dialogContentView.findViewById<TextView>(R.id.tvDownloadProgress)
                            val btnCancel = dialogContentView.findViewById<MaterialButton>(R.id.btnCancel)
                            val btnAction = dialogContentView.findViewById<MaterialButton>(R.id.btnAction)
                            val cbIgnoreVersion = dialogContentView.findViewById<CheckBox>(R.id.cbIgnoreVersion)

                            tvTitle.text = "Atualização disponível"
                            tvSubtitle.text =
                                "Versão " + if (remoteVersionName.isBlank()) {
                                    remoteVersionCode.toString()
                                } else {
                                    remoteVersionName
                                }

                            if (notes.isBlank()) {
                                tvNotesLabel.visibility = View.GONE
                                tvNotes.visibility = View.GONE
                            } else {
                                tvNotesLabel.visibility = View.VISIBLE
                                tvNotes.visibility = View.VISIBLE
                                tvNotes.text = notes
                            }

                            // The bar starts determinate at 0, so the download listener can report
                            // real progress.
                            pbDownload.isIndeterminate = false
                            pbDownload.progress = 0
                            tvDownloadProgress.text = "Pronto para baixar"

                            val versionCodeToIgnore = remoteVersionCode
                            // This dialog cannot be cancelled by back press or outside touch; it
                            // closes only through its buttons' listeners.
                            val dialog = AlertDialogBuilder(activity)
                                .setView(dialogContentView)
                                .setCancelable(false)
                                .create()

                            // The cancel listener receives the ignore checkbox, the prefs and the
                            // code to ignore.
                            btnCancel.setOnClickListener(
                                UpdateButtonListener(cbIgnoreVersion, prefs, versionCodeToIgnore, dialog, 0),
                            )
                            dialog.setOnDismissListener(DismissListener(activity, 0))
                            activity.updateShown = true

                            // completed is handed to both the installer's download listener and
                            // the action button listener, so they share one flag; started is
                            // shared only with the button listener.
                            var started = Ref.BooleanRef()
                            var completed = Ref.BooleanRef()

                            // The listener is assigned on UpdateInstaller itself rather than on an
                            // instance, so it replaces any listener set by an earlier call.
                            UpdateInstaller.downloadListener = ResultHandler3(
                                activity,
                                pbDownload,
                                tvDownloadProgress,
                                btnAction,
                                completed,
                                2
                            )

                            btnAction.setOnClickListener(
                                UpdateDialogClickListener(
                                    started,
                                    isManifestLink,
                                    apkUrl,
                                    remoteVersionCode,
                                    activity,
                                    btnAction,
                                    cbIgnoreVersion,
                                    btnCancel,
                                    pbDownload,
                                    tvDownloadProgress,
                                    completed,
                                )
                            )

                            // Showing is skipped for a finishing or destroyed activity, which
                            // would otherwise leave a window with no live activity behind it.
                            if (!activity.isFinishing && !activity.isDestroyed) {
                                dialog.show()
                            }
                        }
                    }
                }
            }

            3 -> {
                val isPremium = o as Boolean

                activity.isPremiumUser = isPremium

                // runOnUiThread runs the UI update at once when already on the main thread and
                // queues it otherwise; the flag itself is set on the calling thread.
                activity.runOnUiThread(PremiumUiRunnable(isPremium, activity, 1))
            }

            // Kinds 4, 5 and 6 do exactly the same thing here.
            4, 5, 6 -> {
                val item = o as ContentItem

                activity.openItem(item)
            }

            else -> {
                // Abre o item de “Continuar assistindo” no player
                val item = o as Item

                // Fields are copied to locals; only videoUrl is reassigned below.
                val season = item.season
                val episode = item.episode
                val tmdbId = item.tmdbId
                val posterPath = item.posterPath
                val title = item.title
                val type = item.type
                val baseViewingLink = item.baseViewingLink
                var videoUrl = item.videoUrl

                // Logging sits in a try so a failure while building the message never stops the
                // tap from opening the player.
                try {
                    val itemId = item.id
                    val positionMs = item.positionMs
                    val durationMs = item.durationMs
                    Log.d("CW_HomeClick", "tap item id=" + itemId + " type=" + type + " tmdbId=" + tmdbId + " title='" + title + "' videoUrl='" + videoUrl + "' poster='" + posterPath + "' season=" + season + " episode=" + episode + " baseViewingLink='" + baseViewingLink + "' posMs=" + positionMs + " durMs=" + durationMs)
                    if (videoUrl.isBlank()) Log.w("CW_HomeClick", "videoUrl está vazio para o item acima. PlayerExoActivity irá fechar se não houver videoUrl.")
                } catch (_: Throwable) {}

                // Links xtream:// e URLs diretas de filme/série dispensam a assinatura
                val shouldDirectPlay =
                    if (baseViewingLink != null && baseViewingLink.startsWith("xtream://", true)) {
                        true
                    } else {
                        val trimmed = videoUrl?.let { it.trim().toString() } ?: ""
                        if (!trimmed.isBlank()) {
                            val strippedQuery = trimmed.substringBefore('?')
                            try {
                                Pattern.compile(
                                    "https?://.+/movie/[^/]+/[^/]+/\\d+\\.[a-z0-9]+$",
                                    Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE
                                ).matcher(strippedQuery).matches() ||
                                    Pattern.compile(
                                        "https?://.+/series/[^/]+/[^/]+/\\d+\\.[a-z0-9]+$",
                                        Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE
                                    ).matcher(strippedQuery).matches()
                            } catch (_: Throwable) {
                                false
                            }
                        } else {
                            false
                        }
                    }

                // The loading dialog is shown before the URL is built and is passed to whichever
                // handler runs next below.
                val loadingDialog = LoadingDialog(activity)
                loadingDialog.show("Carregando...")

                // Monta a URL a partir do tmdbId / baseViewingLink; em caso de falha mantém a original
                try {
                    // A positive tmdbId replaces the URL with a relative path, e.g. tmdbId 550
                    // gives "/movie/550.mp4". Otherwise the existing URL keeps only its part
                    // before "?", unless that part is blank.
                    if (type == "movie") {
                        val mediaId = tmdbId?.takeIf { it > 0 }
                        if (mediaId != null) {
                            // caminho relativo: /movie/{tmdbId}.mp4
                            videoUrl = "/movie/$mediaId.mp4"
                        } else {
                            val base = (videoUrl ?: "").substringBefore('?')
                            if (!base.isBlank()) videoUrl = base
                        }
                    } else {
                        // The id comes from the first "/tv/<digits>" in baseViewingLink; e.g.
                        // ".../tv/1399/..." with season 2, episode 5 gives "/tv/1399/2/5.mp4". A
                        // missing id, a season or episode of 0, or digits too large for Int lead
                        // to StreamUrls.episodePath, and a null or blank result there leaves
                        // videoUrl unchanged.
                        val seasonNumber = season ?: 0
                        val episodeNumber = episode ?: 0
                        val tvMatch = try {
                            val input = baseViewingLink ?: ""
                            val matcher = Pattern.compile("/tv/(\\d+)").matcher(input)
                            // The Java matcher only gates the Kotlin Regex search; both use the
                            // same pattern, so the Regex finds the same first match.
                            if (matcher.find(0)) Regex("/tv/(\\d+)").find(input) else null
                        } catch (_: Throwable) { null }
                        val mediaId = tvMatch?.let { match ->
                            (match.groupValues.getOrNull(1) as String?)
                                ?.let { it.toIntOrNull() }
                        }
                        if (mediaId != null && seasonNumber > 0 && episodeNumber > 0) {
                            videoUrl = "/tv/$mediaId/$seasonNumber/$episodeNumber.mp4"
                        } else {
                            val build = StreamUrls.episodePath(seasonNumber, episodeNumber, baseViewingLink)
                            if (build != null && !build.isBlank()) {
                                videoUrl = build
                            }
                        }
                    }
                } catch (e: Throwable) {
                    // Any failure keeps whatever videoUrl held at that moment, which is the
                    // original unless one assignment had already run.
                    Log.e("CW_HomeClick", "Falha ao construir base da URL; usando original", e)
                }

                val intent = Intent(activity, PlayerExoActivity::class.java)
                // Direct links skip signing; the start is posted to the decor view's message queue
                // instead of running inline, so when invoke runs on the main thread it executes
                // only after the extras below are written.
                if (shouldDirectPlay) {
                    activity.window.decorView.post(TaskRunnable2(loadingDialog, item, intent, activity, 1))
                } else {
                    // Other links request a signed URL from TokenManager with two callbacks, both
                    // given the intent, item, loading dialog and computed videoUrl.
                    val tokenManager = TokenManager.getInstance(activity)
                    val resultHandler = ResultHandler3(intent, activity, item, loadingDialog, videoUrl)
                    tokenManager.getSignedDownloadUrl(
                        videoUrl,
                        ActionCallback(intent, activity, item, loadingDialog, videoUrl),
                        { resultHandler(it) }
                    )
                }

                // Movies use the "title" extra, while episodes use "seriesTitle" plus season,
                // episode (0 when null) and baseViewingLink; tmdbId defaults to 0 in both cases.
                if (type == "movie") {
                    intent.putExtra("content_type", "movie")
                    intent.putExtra("tmdbId", tmdbId ?: 0)
                    intent.putExtra("title", title)
                    intent.putExtra("posterPath", posterPath)
                } else {
                    intent.putExtra("content_type", "episode")
                    intent.putExtra("tmdbId", tmdbId ?: 0)
                    intent.putExtra("seriesTitle", title)
                    intent.putExtra("posterPath", posterPath)
                    intent.putExtra("season", season ?: 0)
                    intent.putExtra("episode", episode ?: 0)
                    intent.putExtra("baseViewingLink", baseViewingLink)
                }

                // The log reads the extras back from the intent, so it shows what the player will
                // receive; the try keeps a logging failure from escaping invoke.
                try {
                    val cty = intent.getStringExtra("content_type")
                    val tid = intent.getIntExtra("tmdbId", 0)
                    val ttl = intent.getStringExtra("title") ?: intent.getStringExtra("seriesTitle")
                    val sea = intent.getIntExtra("season", 0)
                    val epi = intent.getIntExtra("episode", 0)
                    val bas = intent.getStringExtra("baseViewingLink")
                    val url = intent.getStringExtra("videoUrl")
                    Log.d("CW_HomeClick", "intent -> ct='" + cty + "' tmdbId=" + tid + " title='" + ttl + "' season=" + sea + " episode=" + epi + " baseViewingLink='" + bas + "' videoUrl='" + url + "' (fresh)")
                } catch (_: Throwable) {}
            }
        }
        return Unit
    }
}
