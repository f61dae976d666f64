/*
 * Film details screen that fills its header first from the passed ContentItem, then from TMDB or,
 * for direct sources, from the Xtream server. The item lives in itemRef so click handlers and
 * callbacks all read the same one. Play and download read the user document first; their callbacks
 * lead back into the companion functions, where premiumBlocked decides whether to offer plans.
 * Playing signs the link through SignedUrlRequest and falls back to loadContent; downloading signs
 * through TokenManager, then startDownload or startDownloadDirect store a record and enqueue
 * VideoDownloadWorker. bindItem must run before the favourites choice because it sets
 * isDirectSource.
 */
package com.jalritra.plus

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import app.ads.CallbackDispatcher
import app.ads2.InterstitialAdManager
import app.ads2.LoadingDialog
import app.ads2.TokenManager
import app.callbacks.AuthGateDialogListener
import app.callbacks.BackgroundTask2
import app.callbacks.ButtonFocusListener
import app.callbacks.ClickHandler2
import app.callbacks.FavoriteToggleCallback
import app.callbacks.FilmPremiumAction
import app.callbacks.MovieDetailsCallback
import app.callbacks.MovieDetailsTask
import app.callbacks.MovieDownloadFailureListener
import app.callbacks.MovieLaunchTask
import app.callbacks.MultiActionFunction
import app.callbacks.SignedUrlRequest
import app.callbacks.SuccessDispatcher2
import app.callbacks.SwitchCallback
import app.callbacks.VodInfoHandler
import app.download.DownloadsRepository
import app.download.Item as DownloadItem
import app.genres.TmdbApi
import app.util.AppHelpers
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FirebaseFirestore
import com.jalritra.app.R
import com.jalritra.app.databinding.ActivityDetalhesFilmeBinding
import com.jalritra.plus.downloads.VideoDownloadWorker
import com.jalritra.plus.model.ContentItem
import com.jalritra.plus.repository.VodSourceConfig
import com.jalritra.plus.repository.XtreamVodSource
import kotlin.jvm.internal.Ref
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import androidx.appcompat.app.AppCompatActivity

/**
 * Film details: TMDB (or the Xtream server for direct sources) fills the header, cast and
 * overview; the user can favourite, play, download and report. Playing and downloading read the
 * user's premium flag: premium films need premium, and users who are not premium go through the
 * interstitial gate; links are signed before use.
 */
class DetalhesFilmeActivity : AppCompatActivity() {

    /**
     * Set first in onCreate; every later view access depends on it.
     */
    lateinit var binding: ActivityDetalhesFilmeBinding
    /**
     * Shared holder so click handlers and callbacks created in onCreate see the same item.
     */
    val itemRef = Ref.ObjectRef<ContentItem>()
    /**
     * Set by bindItem; onCreate reads it right after to pick remote or local favourites.
     */
    var isDirectSource = false
    // app_config/premium "allow_download_with_ad": users who are not premium may download after an ad
    var allowDownloadWithAd = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDetalhesFilmeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnBack.setOnClickListener { finish() }
        binding.adView.visibility = View.GONE

        // A full item from the caller; otherwise one is built from a TMDB id below.
        var item = intent.getSerializableExtra("content_item") as? ContentItem
        if (item == null) {
            // Deep links and feed posts pass only the TMDB id.
            val tmdbIdParam = intent.getIntExtra("tmdbId", -1)
            // Only positive ids count; -1 means the extra is absent.
            if (tmdbIdParam > 0) {
                // Built item: id "movie-<tmdbId>", type "movie", title from the extra, every other
                // field blank, zero or false.
                item = ContentItem("movie-$tmdbIdParam", tmdbIdParam, intent.getStringExtra("title") ?: "", "", "", "", "movie",
                    "", 0, "", false, false)
                // Written back so later reads of this intent find the built item.
                intent.putExtra("content_item", item)
            }
        }
        if (item == null) {
            Log.e("DetalhesFilmeLog", "Filme sem dados: fechando")
            finish(); return
        }
        itemRef.element = item
        // Must precede the favourites branch, which reads isDirectSource.
        bindItem(item)

        val user = FirebaseAuth.getInstance().currentUser
        // The !! throws if the binding has no such view.
        val favoriteIcon = binding.fourth!!
        // Remote favourites only for signed-in users, non-direct items and positive TMDB ids.
        if (user != null && !isDirectSource && item.tmdbId > 0) {
            val firestore = FirebaseFirestore.getInstance()
            refreshFavorite(this, favoriteIcon, firestore, user, itemRef)
        } else {
            // Direct sources and signed-out users keep favourites on the device.
            favoriteIcon.setImageResource(if (app.ads2.FavoritesStore.isFavorite(this, item)) R.drawable.favorito_on else R.drawable.favorito_off)
            favoriteIcon.setOnClickListener(ClickHandler2(this, 2, itemRef, favoriteIcon))
        }

        // Play handler gets the user read here, which may be null.
        binding.btnPlay.setOnClickListener(ClickHandler2(itemRef, 4, user, this))
        binding.btnDownload.setOnClickListener { onDownloadClicked() }
        binding.btnReport.setOnClickListener(ClickHandler2(this, 3, "movie", itemRef))

        // The premium config read; its result goes to the dispatcher with this activity.
        FirebaseFirestore.getInstance().collection("app_config").document("premium").get()
            .addOnSuccessListener(SuccessDispatcher2(app.callback.CallbackDispatcher(this, 9), 7))

        // Banner (and the interstitial preload) for users who are not premium.
        if (user != null) {
            // User document for the banner; failure goes to ButtonFocusListener with the banner
            // view.
            FirebaseFirestore.getInstance().collection("users").document(user.uid).get()
                .addOnSuccessListener(SuccessDispatcher2(CallbackDispatcher(13, this, binding.adView), 17))
                .addOnFailureListener(ButtonFocusListener(4, this, binding.adView))
        }

        // Runs after every listener is set, and performClick sends autoplay through the same path
        // as a tap.
        if (intent.getBooleanExtra("autoplay", false)) binding.btnPlay.performClick()
    }

    /** Header from the item at once, then from TMDB or the Xtream server. */
    fun bindItem(item: ContentItem) {
        // Immediate header from the item; network results overwrite it later.
        binding.textTitle.text = item.title
        binding.textOverview.text = item.overview
        binding.textYear.text = item.Ano ?: ""
        binding.textGenres.text = item.genres?.joinToString(" • ") ?: ""
        binding.recyclerCast.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

        val posterPath = item.posterPath
        isDirectSource = item.viewingLink.startsWith("xtream://", true) ||
            posterPath.startsWith("http://") || posterPath.startsWith("https://")
        if (isDirectSource) {
            val src = VodSourceConfig.read(this)
            val host = src.xtreamHost?.trim().orEmpty()
            val user = src.xtreamUser?.trim().orEmpty()
            val pass = src.xtreamPass?.trim().orEmpty()
            val vodId = item.viewingLink.substringAfterLast('/').substringBefore('.')
            // All three credentials and a vodId are needed; otherwise the header stays as the item
            // gave it.
            if (src.mode == VodSourceConfig.Mode.XTREAM && host.isNotBlank() && user.isNotBlank() && pass.isNotBlank() && vodId.isNotBlank()) {
                val handler = VodInfoHandler(this, binding.imagePoster, binding.imageBackdrop, binding.textTitle, binding.textYear,
                    binding.textGenres, binding.textRating, binding.recyclerCast)
                XtreamVodSource.fetchVodInfo(host, user, pass, vodId, { info -> handler.invoke(info) },
                    { e -> Log.w("DetalhesFilmeLog", "VodInfo falhou: ${e.message}") })
            }
            // Direct sources never reach TMDB, even when the Xtream details are skipped.
            return
        }
        // No positive TMDB id: the item header is final.
        if (item.tmdbId <= 0) return
        // The result is applied through runOnUiThread; each field falls back to the item when
        // details are null, and the year is the first 4 characters of releaseDate, e.g.
        // "2019-05-01" gives "2019".
        TmdbApi.fetchMovieDetails(item.tmdbId) { d: TmdbApi.MovieDetails? ->
            runOnUiThread(MovieDetailsTask(this, d?.posterPath ?: item.posterPath, d?.backdropPath ?: item.backdropPath,
                binding.imageBackdrop, binding.imagePoster, binding.textOverview, d?.overview ?: item.overview,
                binding.textTitle, d?.title ?: item.title, binding.textYear, d?.releaseDate?.take(4) ?: item.Ano,
                binding.textRating, d?.voteAverage))
        }
        val creditsUrl = "https://api.themoviedb.org/3/movie/${item.tmdbId}/credits?api_key=YOUR_TMDB_API_KEY&language=pt-BR"
        // Credits load on a separate thread with Portuguese language; results go to the cast list
        // through the dispatcher.
        Thread(BackgroundTask2(29, creditsUrl, CallbackDispatcher(11, this, binding.recyclerCast))).start()
    }

    /** Download button: signed-in users only; the premium flag decides the gate. */
    fun onDownloadClicked() {
        val item = itemRef.element ?: return
        // A blank link becomes a TMDB path, e.g. id 550 gives "/movie/550.mp4".
        val path = item.viewingLink.ifBlank { "/movie/${item.tmdbId}.mp4" }
        val user: FirebaseUser? = FirebaseAuth.getInstance().currentUser
        // Downloads need sign-in; the dialog offers the login screen.
        if (user == null) {
            AlertDialogBuilder(this)
                .setTitle("Entre para baixar")
                .setMessage("Faça login para baixar filmes e assistir offline.")
                .setPositiveButton("Entrar", AuthGateDialogListener(this, 0))
                .setNegativeButton("Cancelar", null)
                .show()
            return
        }
        // Both outcomes of the user read receive itemRef and the path to continue the download.
        AppHelpers.fetchUserDocument(user, FirebaseFirestore.getInstance().collection("users"))
            .addOnSuccessListener(SuccessDispatcher2(MovieDetailsCallback(this, itemRef, path), 2))
            .addOnFailureListener(MovieDownloadFailureListener(this, itemRef, path))
    }

    /** Plays [item] with [url] (the item's own link when blank). */
    fun openContent(item: ContentItem?, url: String) {
        // Also ignores calls arriving after the screen started closing.
        if (item == null || isFinishing) return
        // A blank url falls back to the item's own link; both blank shows a toast.
        val link = url.ifBlank { item.viewingLink }
        if (link.isBlank()) {
            Toast.makeText(this, "Link indisponível.", Toast.LENGTH_SHORT).show()
            return
        }
        val intent = Intent(this, PlayerExoActivity::class.java)
        intent.putExtra("videoUrl", link)
        intent.putExtra("content_type", "movie")
        intent.putExtra("tmdbId", item.tmdbId)
        intent.putExtra("title", item.title)
        intent.putExtra("posterPath", item.posterPath)
        // The unsigned base link travels with the signed one.
        intent.putExtra("baseViewingLink", item.viewingLink)
        startActivity(intent)
    }

    /** Download through the interstitial gate (users who are not premium). */
    fun startDownload(item: ContentItem?, url: String) {
        if (item == null) return
        if (url.isBlank()) {
            Toast.makeText(this, "Não foi possível preparar o download agora.", Toast.LENGTH_SHORT).show()
            return
        }
        // The download starts only from the gate's callback.
        InterstitialAdManager.getInstance(this).gatePlay(this, false) { startDownloadDirect(item, url) }
    }

    /** Download without an ad: the record is stored, then the worker enqueued. */
    fun startDownloadDirect(item: ContentItem?, url: String) {
        if (item == null) return
        if (url.isBlank()) {
            Toast.makeText(this, "Não foi possível preparar o download agora.", Toast.LENGTH_SHORT).show()
            return
        }
        // Hash of the URL before "?", so two signings of one file with different query tokens give
        // the same id and upsert replaces the record.
        val id = "movie-${item.tmdbId}-${url.substringBefore('?').hashCode()}"
        // The record is stored as "queued" before the worker exists, so the downloads list shows
        // it at once.
        DownloadsRepository.upsert(this, DownloadItem(id, "movie", item.title, item.posterPath, item.tmdbId, null, null, url, "queued"))
        val input = Data.Builder().putString("id", id).putString("title", item.title).putString("posterPath", item.posterPath)
            .putString("type", "movie").putInt("tmdbId", item.tmdbId).putString("url", url).build()
        // Tagged with the download id so the work can be looked up by it.
        val request = OneTimeWorkRequest.Builder(VideoDownloadWorker::class.java).setInputData(input).addTag(id).build()
        WorkManager.getInstance(this).enqueue(request)
        Toast.makeText(this, "Download iniciado. Veja em Downloads.", Toast.LENGTH_SHORT).show()
    }

    /**
     * Null when no choice was remembered.
     */
    fun getPlayChoice(): String? = getSharedPreferences("play_choice", 0).getString("movie", null)

    /** Remembers (or clears, with null) how the user chose to play. */
    fun savePlayChoice(value: String?, remember: Boolean) {
        val prefs = getSharedPreferences("play_choice", 0).edit()
        // Null or not remembering clears the stored choice rather than keeping an old one.
        if (value == null || !remember) prefs.remove("movie") else prefs.putString("movie", value)
        prefs.apply()
    }

    companion object {
        const val DEFAULT_INT = 0
        const val DEFAULT_VALUE = 0
        const val requestCode = 7001
        @JvmField
        var initFlag = 0

        /** Reads the favourites again; the icon and its click follow them. */
        @JvmStatic
        fun refreshFavorite(activity: DetalhesFilmeActivity, button: ImageView, firestore: FirebaseFirestore, user: FirebaseUser, itemRef: Ref.ObjectRef<*>) {
            // Every call rereads the user document; the callback sets the icon and its click.
            firestore.collection("users").document(user.uid).get()
                .addOnSuccessListener(SuccessDispatcher2(FavoriteToggleCallback(activity, itemRef, firestore, user, button), 0))
        }

        /** Play click once the premium flag is known: premium films need premium. */
        @JvmStatic
        fun startPlayback(activity: DetalhesFilmeActivity, path: String, ref: Ref.ObjectRef<out ContentItem?>, premium: Boolean) {
            val item = ref.element ?: return
            // Returns after offering plans when blocked.
            if (premiumBlocked(activity, item, premium, false)) return
            // Premium films go through FilmPremiumAction instead of straight to playMovie.
            if (item.isPremium) {
                FilmPremiumAction(activity, path, ref, premium).invoke()
                return
            }
            playMovie(activity, path, ref, premium)
        }

        @JvmStatic
        fun handlePremiumResult(activity: DetalhesFilmeActivity, path: String, ref: Ref.ObjectRef<out ContentItem?>, premium: Boolean) {
            // Same as startPlayback.
            startPlayback(activity, path, ref, premium)
        }

        /** Download path of the premium read: premium films need premium, then the download. */
        @JvmStatic
        fun handlePremiumResultSecondary(activity: DetalhesFilmeActivity, path: String, ref: Ref.ObjectRef<out ContentItem?>, premium: Boolean) {
            val item = ref.element ?: return
            // Download variant of the check, which also honours allowDownloadWithAd.
            if (premiumBlocked(activity, item, premium, true)) return
            downloadMovie(activity, path, ref, premium)
        }

        /** Premium (or allowed) opening of a film: straight to the signed link. */
        @JvmStatic
        fun openContent(activity: DetalhesFilmeActivity, movieId: String, ref: Ref.ObjectRef<out ContentItem?>, premium: Boolean) {
            // Goes straight to playMovie, which still runs the premium check.
            playMovie(activity, movieId, ref, premium)
        }

        /**
         * Premium films (and, when the config forbids downloads after an ad, every download) need
         * premium: otherwise the plans are offered and true is returned.
         */
        @JvmStatic
        fun premiumBlocked(activity: DetalhesFilmeActivity, item: ContentItem, premium: Boolean, download: Boolean): Boolean {
            // Premium users are never blocked.
            if (premium) return false
            // Not premium: blocked for premium films, or for any download when downloads after an
            // ad are off. Example: free film, download, allowDownloadWithAd false gives a block;
            // the same film played does not.
            if (!item.isPremium && !(download && !activity.allowDownloadWithAd)) return false
            AlertDialogBuilder(activity)
                .setTitle("Conteúdo premium")
                .setMessage(if (download) "Baixar este filme é exclusivo para assinantes premium." else "Este filme é exclusivo para assinantes premium.")
                .setPositiveButton("Ver planos", AuthGateDialogListener(activity, 2))
                .setNegativeButton("Cancelar", null)
                .show()
            // True tells every caller to stop.
            return true
        }

        /** Signs the link and opens the player; premium users skip the interstitial. */
        @JvmStatic
        fun playMovie(activity: DetalhesFilmeActivity, path: String, ref: Ref.ObjectRef<out ContentItem?>, premium: Boolean) {
            // Avoids opening a dialog on a closing activity.
            if (activity.isFinishing) return
            val item = ref.element ?: return
            // Checked again since this is also reached from openContent and startPlayback paths.
            if (premiumBlocked(activity, item, premium, false)) return
            val loading = LoadingDialog(activity)
            loading.show("Carregando...")
            // The premium flag is passed twice to SignedUrlRequest along with the dialog and item.
            @Suppress("UNCHECKED_CAST")
            SignedUrlRequest(path, activity, premium, premium, loading, ref as Ref.ObjectRef<Any?>).invoke()
        }

        /** Plays the unsigned link (signing failed), through the gate unless premium. */
        @JvmStatic
        fun loadContent(activity: DetalhesFilmeActivity, path: String, ref: Ref.ObjectRef<out ContentItem?>, premium: Boolean) {
            if (activity.isFinishing) return
            val item = ref.element ?: return
            if (premiumBlocked(activity, item, premium, false)) return
            val loading = LoadingDialog(activity)
            loading.show("Carregando...")
            @Suppress("UNCHECKED_CAST")
            activity.runOnUiThread(MovieLaunchTask(activity, premium, loading, path, ref as Ref.ObjectRef<ContentItem>))
        }

        /** Signs the download link, then downloads (premium: without the interstitial). */
        @JvmStatic
        fun downloadMovie(activity: DetalhesFilmeActivity, path: String, ref: Ref.ObjectRef<out ContentItem?>, premium: Boolean) {
            if (activity.isFinishing) return
            val item = ref.element ?: return
            // Download rule: also blocked when downloads after an ad are disabled.
            if (premiumBlocked(activity, item, premium, true)) return
            val loading = LoadingDialog(activity)
            loading.show("Carregando...")
            // Reuses the shared TokenManager or creates one on the application context and stores
            // it for later calls.
            val tokens = TokenManager.instance ?: TokenManager(activity.applicationContext).also { TokenManager.instance = it }
            @Suppress("UNCHECKED_CAST")
            val anyRef = ref as Ref.ObjectRef<Any?>
            val onFailure = MultiActionFunction(activity, loading, path, ref)
            val onSuccess = SwitchCallback(activity, loading, premium, anyRef)
            // On failure MultiActionFunction gets the unsigned path; on success SwitchCallback
            // gets the signed url and decides by premium.
            tokens.getSignedDownloadUrl(path, { onFailure.invoke() }, { url -> onSuccess.invoke(url) })
        }
    }
}
