package com.jalritra.plus

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.DispatchAction2
import app.ads2.ContinueWatchingRepo
import app.ads2.FavoritesStore
import app.ads2.LoadingDialog
import app.callbacks.AdsListSubmitter
import app.callbacks.ButtonFocusListener
import app.callbacks.HomeCallback
import app.callbacks.HomeContentLoader
import app.callbacks.InicioLoadCallback
import app.callbacks.NavigationClickListener
import app.callbacks.ResultForwarder
import app.callbacks.ScheduledTask
import app.feed.ContentSliderAdapter
import app.feed.ContinueWatchingAdapter
import app.feed.ListMarkers
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.jalritra.app.R
import com.jalritra.app.databinding.ActivityInicioBinding
import com.jalritra.plus.model.ContentItem
import java.util.Calendar
import java.util.concurrent.Executors
import kotlin.jvm.internal.Ref
import okhttp3.OkHttpClient
import androidx.appcompat.app.AppCompatActivity

/**
 * Home: highlights slider, "continue watching", trending films and series (ranked by the user's
 * favourites), recently added, native ad slots for users who are not premium, the update prompt
 * and the bottom navigation.
 */
class InicioActivity : AppCompatActivity() {

    lateinit var binding: ActivityInicioBinding
    val logTag = "InicioActivityLog"
    val httpClient = OkHttpClient()
    /** Device registration endpoint: the FCM token handler posts uid, device id and emulator flags here. */
    val apiUrl = "https://functions.example/registerDevice"
    // Premium flag as the ad gate reads it (premium users skip the interstitial)
    val adKey: Boolean get() = isPremiumUser
    val handler = Handler(Looper.getMainLooper())
    private val worker = Executors.newSingleThreadExecutor()

    // Catalogue shown on the home
    var allItems: List<ContentItem> = emptyList()
    val loadedRef = Ref.BooleanRef()
    val listRef = Ref.ObjectRef<MutableList<Any>>().apply { element = ArrayList() }

    lateinit var sliderAdapter: ContentSliderAdapter
    lateinit var filmesAdapter: ContentSliderAdapter
    lateinit var seriesAdapter: ContentSliderAdapter
    lateinit var recentesAdapter: ContentSliderAdapter
    lateinit var continueAdapter: ContinueWatchingAdapter
    var loadingDialog: LoadingDialog? = null

    // Premium state and native ads (users who are not premium get ad slots in the rows)
    var isPremiumUser = false
    val adsDisabled: Boolean get() = isPremiumUser
    val compact: Boolean get() = isPremiumUser
    val restricted: Boolean get() = isPremiumUser
    var nativeAdCount = 0
    var adListener: DispatchAction2? = null
    var searching = false
    var updateShown = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityInicioBinding.inflate(layoutInflater)
        setContentView(binding.root)

        sliderAdapter = ContentSliderAdapter { item -> onRowItem(item) }
        filmesAdapter = ContentSliderAdapter { item -> onRowItem(item) }
        seriesAdapter = ContentSliderAdapter { item -> onRowItem(item) }
        recentesAdapter = ContentSliderAdapter { item -> onRowItem(item) }
        continueAdapter = ContinueWatchingAdapter(HomeCallback(this, 7), HomeCallback(this, 0))
        row(binding.recyclerSlider).adapter = sliderAdapter
        row(binding.recyclerContinue).adapter = continueAdapter
        row(binding.recyclerFilmes).adapter = filmesAdapter
        row(binding.recyclerSeries).adapter = seriesAdapter
        row(binding.recyclerRecentes).adapter = recentesAdapter
        binding.nativeAdsSlider.visibility = View.GONE
        binding.nativeAdsSecondary.visibility = View.GONE
        binding.upgradeBanner.visibility = View.GONE

        binding.btnProfile.setOnClickListener(NavigationClickListener(this, 0))
        binding.upgradeButton.setOnClickListener(NavigationClickListener(this, 1))
        binding.btnChat.setOnClickListener(NavigationClickListener(this, 2))
        binding.btnSearch.setOnClickListener(NavigationClickListener(this, 5))
        binding.btnDownloads.setOnClickListener(NavigationClickListener(this, 6))
        binding.btnPairing.setOnClickListener(NavigationClickListener(this, 7))
        binding.bottomNavigation.selectedItemId = R.id.nav_inicio
        binding.bottomNavigation.setOnItemSelectedListener { item ->
            val target = when (item.itemId) {
                R.id.nav_filmes -> FilmesActivity::class.java
                R.id.nav_series -> SeriesActivity::class.java
                R.id.nav_canais -> CanaisActivity::class.java
                R.id.nav_feed -> FeedActivity::class.java
                else -> null
            }
            if (target != null) {
                startActivity(Intent(this, target))
                overridePendingTransition(0, 0)
            }
            item.itemId == R.id.nav_inicio || target != null
        }
        binding.swipeRefresh.setOnRefreshListener { HomeContentLoader(this, loadedRef, listRef, 1).invoke() }

        // Premium flag: native ads and the upgrade banner depend on it.
        val user = FirebaseAuth.getInstance().currentUser
        if (user != null) {
            FirebaseFirestore.getInstance().collection("users").document(user.uid).get()
                .addOnSuccessListener { snapshot ->
                    var premium = false
                    ResultForwarder({ active -> premium = active == true }, 3).invoke(snapshot)
                    binding.upgradeBanner.visibility = if (premium) View.GONE else View.VISIBLE
                    binding.upgradeButton.visibility = if (premium) View.GONE else View.VISIBLE
                    HomeCallback(this, 1).invoke(premium)
                }
                .addOnFailureListener(ButtonFocusListener(6, this, HomeCallback(this, 3)))
        } else {
            binding.upgradeBanner.visibility = View.VISIBLE
            HomeCallback(this, 1).invoke(false)
        }
        // Update prompt (app_config/update)
        FirebaseFirestore.getInstance().collection("app_config").document("update").get()
            .addOnSuccessListener { doc -> if (!isFinishing) HomeCallback(this, 2).invoke(doc) }

        // The VOD source config is made sure of first, then the catalogue is read (the dialog is
        // closed when the data arrives, or after 8 s by the delayed task).
        val dialog = LoadingDialog(this)
        loadingDialog = dialog
        dialog.show("Carregando catálogo...")
        ScheduledTask(this, loadedRef, listRef).startVodLoading()
    }

    private fun row(rv: RecyclerView): RecyclerView {
        rv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        return rv
    }

    private fun onRowItem(item: Any?) {
        if (item is ContentItem) openItem(item)
    }

    override fun onResume() {
        super.onResume()
        binding.bottomNavigation.menu.findItem(R.id.nav_inicio)?.isChecked = true
        refreshContinueWatching()
    }

    override fun onDestroy() {
        worker.shutdown()
        loadingDialog?.dismiss2()
        super.onDestroy()
    }

    /** Runs [task] on the home's background thread. */
    fun enqueue(task: Runnable) {
        if (!worker.isShutdown) worker.execute(task)
    }

    fun openItem(item: ContentItem) {
        val isSeries = item.type == "series" || item.type == "tv"
        val intent = Intent(this, if (isSeries) DetalhesSeriesActivity::class.java else DetalhesFilmeActivity::class.java)
        intent.putExtra("content_item", item)
        intent.putExtra("content_type", if (isSeries) "series" else "movie")
        startActivity(intent)
    }

    fun refreshContinueWatching() {
        val list = try { ContinueWatchingRepo.Instance.list3(this) } catch (e: Exception) { emptyList() }
        continueAdapter.submitList(list)
        binding.continueSection.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
    }

    /** Highlights: the newest items that have a backdrop, ad slot included unless premium. */
    fun buildSliders() {
        val highlights = allItems.filter { it.backdropPath.isNotBlank() }.sortedByDescending { it.addedAt }.take(8)
        sliderAdapter.submitList(buildItems(this, highlights, !adsDisabled))
    }

    /** Catalogue first loaded through the start-up path (ContentsLoadedCallback). */
    fun onContentsLoaded(items: List<ContentItem>, preferences: SharedPreferences, flag: Ref.BooleanRef, ref: Ref.ObjectRef<*>) {
        completeInitialization(this, flag, ref, items)
        preferences.edit().putBoolean("alreadyInitialized", true).apply()
    }

    /** Fills the rows from [items]: films and series ranked on a background thread, recents. */
    fun showSections(items: List<ContentItem>) {
        allItems = items
        binding.emptyText.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        buildSliders()
        val favorites = FavoritesStore.getFavorites(this).map { it.tmdbId }
        val year = Calendar.getInstance().get(Calendar.YEAR)
        InicioLoadCallback(items, this, year, 0).invoke(favorites)
        InicioLoadCallback(items, this, year, 1).invoke(favorites)
        enqueue {
            val recent = items.sortedByDescending { it.addedAt }.take(12)
            val rows = buildSections(this, recent, !restricted)
            runOnUiThread(AdsListSubmitter(this, recent, rows, 1))
        }
        refreshContinueWatching()
    }

    companion object {
        const val DEFAULT_INT = 0
        const val DEFAULT_NUMBER = 0
        const val DEFAULT_VALUE = 0
        @JvmField var defaultCode = 0
        @JvmField var initFlag = 0

        /** Every fourth position in a row holds a native ad slot. */
        const val AD_EVERY = 4

        /** Items of one row, with ad slots when [withAds]. */
        @JvmStatic
        fun buildItems(activity: InicioActivity, items: List<ContentItem>, withAds: Boolean): List<Any> {
            val out = ArrayList<Any>(items.size + items.size / AD_EVERY)
            items.forEachIndexed { index, item ->
                if (withAds && index > 0 && index % AD_EVERY == 0 && activity.nativeAdCount > 0) out.add(ListMarkers.AD)
                out.add(item)
            }
            return out
        }

        /** Rows for the "recently added" section (same rule as [buildItems]). */
        @JvmStatic
        fun buildSections(activity: InicioActivity, items: List<ContentItem>, withAds: Boolean): List<Any> =
            buildItems(activity, items, withAds)

        /**
         * A catalogue list arrived: it is kept in [listRef] and shown when it differs from what
         * is on screen (or on the first load, [loaded] still false).
         */
        @JvmStatic
        fun applyHomeData(activity: InicioActivity, loaded: Ref.BooleanRef, listRef: Ref.ObjectRef<MutableList<Any>>, items: List<*>) {
            if (activity.isFinishing) return
            val contents = items.filterIsInstance<ContentItem>()
            val same = loaded.element && listRef.element == contents
            listRef.element = ArrayList<Any>(contents)
            loaded.element = true
            if (!same) activity.showSections(contents)
        }

        /** End of a load: the loading dialog closes, the refresh stops and the data is applied. */
        @JvmStatic
        fun completeInitialization(activity: InicioActivity, loaded: Ref.BooleanRef, ref: Ref.ObjectRef<*>, items: List<*>) {
            try { activity.loadingDialog?.dismiss2() } catch (_: Throwable) {}
            activity.binding.swipeRefresh.isRefreshing = false
            Log.d(activity.logTag, "completeInitialization: ${items.size} itens")
            @Suppress("UNCHECKED_CAST")
            applyHomeData(activity, loaded, ref as Ref.ObjectRef<MutableList<Any>>, items)
        }
    }
}
