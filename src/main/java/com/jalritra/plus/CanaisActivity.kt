/*
 * Lists live channels from two Firestore config documents, narrowed by a category chip and a
 * search text, with adult channels hidden unless the user's flags allow them. loadCanais starts
 * both reads at once and hands their results to listener objects, while showChannels rebuilds the
 * chips from whatever categories and allCanais hold and then calls applyFilter. applyFilter
 * narrows by category and passes to updateCanaisList, which applies the adult rule and the search,
 * sorts, and refills shownCanais in place for the adapter. parseChannels turns the raw channel
 * list into Channel objects.
 */
package com.jalritra.plus

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.ads.CallbackDispatcher
import app.callbacks.ActivityTextWatcher
import app.callbacks.ButtonFocusListener
import app.callbacks.CanaisListener
import app.callbacks.ChannelOrProfileCallback
import app.callbacks.SeriesAdapter
import app.callbacks.TaskSuccessListener
import app.download.MediaListAdapter
import com.google.android.material.chip.Chip
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.jalritra.app.R
import com.jalritra.app.databinding.ActivityCanaisBinding
import com.jalritra.plus.model.Channel
import com.jalritra.plus.model.ChannelCategory
import androidx.appcompat.app.AppCompatActivity

/**
 * Live channels: category chips (adult categories behind the premium and confirmation gate), a
 * search field and the channel list; a channel opens the zapping player. With "select_mode" the
 * chosen channel goes back to the caller instead.
 */
class CanaisActivity : AppCompatActivity() {

    /**
     * Set in onCreate before any other method touches a view, so every later member relies on
     * onCreate having run.
     */
    lateinit var binding: ActivityCanaisBinding
    /**
     * Built over shownCanais itself, so the list must be changed in place and followed by
     * notifyDataSetChanged.
     */
    lateinit var adapter: MediaListAdapter

    // Channels from config/channels and categories from config/channel_categories
    var allCanais: List<Channel> = emptyList()
    /**
     * Category-narrowed channels, before the adult rule and the search text are applied.
     */
    var filteredCanais: List<Channel> = emptyList()
    /**
     * The exact list the adapter holds: assigning a new list here would leave the adapter showing
     * the old one.
     */
    val shownCanais = ArrayList<Channel>()
    /**
     * Config order of this list also sets the channel order on screen through arrangeChannels.
     */
    var categories: List<ChannelCategory> = emptyList()
    /**
     * Read-only alias of categories; channels below is a read-write alias of allCanais, so writes
     * through it replace allCanais.
     */
    val categorias: List<ChannelCategory> get() = categories
    var channels: List<Channel>
        get() = allCanais
        set(value) { allCanais = value }

    var selectedCategoryName: String = "Todos"
    var selectedCategoryId: String? = null

    // User state read from users/{uid}.data (premium, adult flags)
    // Premium users see no interstitial before a channel
    @JvmField var adsDisabled = false
    /**
     * The setter keeps adsDisabled equal to the premium flag, so setting either alias turns the
     * interstitial off for premium users.
     */
    var isPremium: Boolean = false
        set(value) {
            field = value
            adsDisabled = value
        }
    /**
     * Alias of isPremium; writes go through the setter above and also update adsDisabled.
     */
    var isPremiumUser: Boolean
        get() = isPremium
        set(value) { isPremium = value }
    /**
     * One of the two flags, with adultUnlocked, that can satisfy the confirmation part of the
     * adult rule.
     */
    var adultConfirmed = false
    var adultGateConfirmed: Boolean
        get() = adultConfirmed
        set(value) { adultConfirmed = value }
    /**
     * Starts true, so before user data arrives only premium and confirmation decide adult access.
     */
    var adultEnabledMobile = true
    var adultEnabled: Boolean
        get() = adultEnabledMobile
        set(value) { adultEnabledMobile = value }
    /**
     * Either this or adultConfirmed is enough, together with premium and adultEnabled, to show
     * adult channels.
     */
    var adultContentUnlocked = false
    var adultUnlocked: Boolean
        get() = adultContentUnlocked
        set(value) { adultContentUnlocked = value }

    /**
     * In select mode a picked channel is returned to the caller rather than played; the flag
     * reaches the adapter's callback below.
     */
    var selectMode = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityCanaisBinding.inflate(layoutInflater)
        setContentView(binding.root)
        selectMode = intent.getBooleanExtra("select_mode", false)

        // The click callback receives selectMode and this activity, so what a tap does depends on
        // the mode read just above.
        adapter = MediaListAdapter(shownCanais, ChannelOrProfileCallback(selectMode, this), SeriesAdapter(this))
        binding.recyclerCanais.layoutManager = LinearLayoutManager(this)
        binding.recyclerCanais.adapter = adapter

        // One CanaisListener serves the chip group, the swipe refresh and the bottom navigation.
        val listener = CanaisListener(this)
        binding.categoryChips.isSingleSelection = true
        binding.categoryChips.setOnCheckedStateChangeListener(listener)
        binding.swipeRefresh.setOnRefreshListener(listener)
        binding.bottomNavigation.selectedItemId = R.id.nav_canais
        binding.bottomNavigation.setOnItemSelectedListener(listener)
        // Hiding navigation in select mode leaves picking a channel as the only way forward.
        binding.bottomNavigation.visibility = if (selectMode) View.GONE else View.VISIBLE
        binding.searchInput.addTextChangedListener(ActivityTextWatcher(this, 0))
        binding.adultGateOverlay.visibility = View.GONE

        // Premium and adult flags; the banner only for users who are not premium.
        binding.adView.visibility = View.GONE
        // Signed out, no user document is read, so premium and adult flags keep their defaults and
        // the banner stays hidden.
        val user = FirebaseAuth.getInstance().currentUser
        if (user != null) {
            FirebaseFirestore.getInstance().collection("users").document(user.uid).get()
                .addOnSuccessListener(TaskSuccessListener(CallbackDispatcher(3, this, binding.adView), 17))
        }
        // Runs in parallel with the user read, so channels may be listed before the premium flags
        // arrive.
        loadCanais()
    }

    /** Categories first (channel listeners attached once they are known), then channels. */
    fun loadCanais() {
        // The spinner shows only when nothing is listed yet; a refresh keeps the current list
        // visible.
        binding.progressBar.visibility = if (allCanais.isEmpty()) View.VISIBLE else View.GONE
        val firestore = FirebaseFirestore.getInstance()
        // Both reads start together; the channels task is passed into the category handlers so it
        // is dealt with after categories succeed or fail.
        val categoriesTask = firestore.collection("config").document("channel_categories").get()
        val channelsTask = firestore.collection("config").document("channels").get()
        categoriesTask
            .addOnSuccessListener(TaskSuccessListener(CallbackDispatcher(4, this, channelsTask), 16))
            .addOnFailureListener(ButtonFocusListener(0, this, channelsTask))
    }

    /** Channels arrived: rebuild the chips and the list. */
    fun showChannels() {
        // Rebuilds the chips from the current categories and channels, then refilters.
        binding.progressBar.visibility = View.GONE
        // Ids of categories flagged adult, used to keep those chips even without channels.
        val adultIds = categorias.filter { it.isAdult }.map { it.id }.toSet()
        val used = allCanais.map { it.categoryId }.toSet()
        val group = binding.categoryChips
        // Detached so that removing and checking chips during the rebuild fires no selection
        // callbacks; a fresh listener is attached after the loop.
        group.setOnCheckedStateChangeListener(null)
        group.removeAllViews()
        val names = listOf("Todos") + categorias.filter { it.id in used || it.id in adultIds }.map { it.name }
        for (name in names) {
            val chip = Chip(this)
            chip.text = name
            chip.isCheckable = true
            // Restores the earlier choice by name; if that category vanished no chip ends up
            // checked.
            chip.isChecked = name == selectedCategoryName
            group.addView(chip)
        }
        if (group.checkedChipId == View.NO_ID && group.childCount > 0) {
            (group.getChildAt(0) as? Chip)?.isChecked = true
            selectedCategoryName = "Todos"
            selectedCategoryId = null
        }
        group.setOnCheckedStateChangeListener(CanaisListener(this))
        applyFilter()
    }

    /**
     * Same as showChannels, including the chip rebuild.
     */
    fun refreshList() = showChannels()

    /** Channels of the selected category (all, when none), then the search text. */
    fun applyFilter() {
        filteredCanais = if (selectedCategoryId == null) allCanais else allCanais.filter { it.categoryId == selectedCategoryId }
        updateCanaisList()
    }

    /**
     * Alias of updateCanaisList.
     */
    fun updateChannelList() = updateCanaisList()

    fun updateCanaisList() {
        // The search text is normalised the same way as channel names below, so both sides compare
        // in one form.
        val query = SearchActivity.normalizeQuery(binding.searchInput.text?.toString())
        val adultIds = categorias.filter { it.isAdult }.map { it.id }.toSet()
        // Adult channels need premium, the enabled flag and either a confirmation or an unlock.
        val allowAdult = isPremiumUser && adultEnabled && (adultConfirmed || adultUnlocked)
        // A channel passes when adult is allowed, when it is neither flagged adult nor in an adult
        // category, or when it belongs to the selected category.
        val visible = filteredCanais
            .filter { allowAdult || (!it.isAdult && it.categoryId !in adultIds) || it.categoryId == selectedCategoryId }
            .filter { query.isEmpty() || SearchActivity.normalizeQuery(it.name).contains(query) }
        shownCanais.clear()
        shownCanais.addAll(arrangeChannels(visible))
        adapter.notifyDataSetChanged()
        // The empty text is driven by the final list, so it also shows when the search or adult
        // rule hides everything.
        binding.emptyText.visibility = if (shownCanais.isEmpty()) View.VISIBLE else View.GONE
        Log.d("CanaisActivityLog", "lista: categoria='$selectedCategoryName' canais=${shownCanais.size}")
    }

    /** Order used on screen and for zapping: category order of the config, then name. */
    fun arrangeChannels(list: List<Channel>): List<Channel> {
        // Maps each category id to its config position. Example: [news, sports] gives news 0,
        // sports 1; a channel in an unknown category gets Int.MAX_VALUE and sorts last, ties
        // broken by lowercased name.
        val order = categorias.mapIndexed { index, category -> category.id to index }.toMap()
        return list.sortedWith(compareBy<Channel>({ order[it.categoryId] ?: Int.MAX_VALUE }, { it.name.lowercase() }))
    }

    /**
     * Only logs and reruns the filter; the favourite itself is not stored here.
     */
    fun onFavoriteChanged(channel: Channel, favorite: Boolean) {
        Log.d("CanaisActivityLog", "favorito: ${channel.name} -> $favorite")
        updateCanaisList()
    }

    override fun onResume() {
        super.onResume()
        // Re-checks the Canais item when the screen comes back, since onCreate sets it only once.
        binding.bottomNavigation.menu.findItem(R.id.nav_canais)?.isChecked = true
    }

    companion object {
        const val DEFAULT_VALUE = 0
        @JvmField
        var initFlag = 0

        /**
         * Channels from the "channelsData" list of config/channels. Entries without a string id
         * are dropped and unavailable channels left out; URLs come from streamUrls / urls /
         * streams / stream (a list, or one string split on new line, comma or semicolon).
         */
        @JvmStatic
        fun parseChannels(value: Any?): List<Channel> {
            // Anything but a list yields no channels.
            val list = value as? List<*> ?: return emptyList()
            return list.mapNotNull { raw ->
                val data = raw as? Map<*, *> ?: return@mapNotNull null
                val id = data["id"] as? String ?: return@mapNotNull null
                // A missing or non-string name falls back to the id.
                val name = data["name"] as? String ?: id
                // The first non-null key wins, even an empty list: streamUrls = [] hides a filled
                // stream value.
                val urlsValue: Any? = data["streamUrls"] ?: data["urls"] ?: data["streams"] ?: data["stream"]
                // Strings are split on new line, comma or semicolon. Example: "a.m3u8, b.m3u8;\n"
                // gives [a.m3u8, b.m3u8]; blanks and non-strings are dropped.
                val streamUrls: List<String> = when (urlsValue) {
                    is List<*> -> urlsValue.filterIsInstance<String>().map { it.trim() }.filter { it.isNotBlank() }
                    is String -> urlsValue.split('\n', ',', ';').map { it.trim() }.filter { it.isNotBlank() }
                    else -> emptyList()
                }
                // Each flag accepts two key spellings; defaults are premium false, available true,
                // adult false, usarExoplayer true. Unavailable channels are removed only after
                // mapping.
                Channel(
                    id = id,
                    name = name,
                    logoUrl = data["logoUrl"] as? String ?: "",
                    streamUrls = streamUrls,
                    categoryId = data["categoryId"] as? String ?: "",
                    categoryName = data["categoryName"] as? String ?: "",
                    isPremium = (data["isPremium"] as? Boolean) ?: (data["premium"] as? Boolean) ?: false,
                    isAvailable = (data["isAvailable"] as? Boolean) ?: (data["available"] as? Boolean) ?: true,
                    isAdult = (data["isAdult"] as? Boolean) ?: (data["adult"] as? Boolean) ?: false,
                    usarExoplayer = data["usarExoplayer"] as? Boolean ?: true,
                )
            }.filter { it.isAvailable }
        }
    }
}
