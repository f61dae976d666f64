/*
 * Loads channel and category lists from two Firestore documents in the config collection, keeps
 * them in a process-wide in-memory cache and hands them to a caller's callback.
 * getChannelsWithBackgroundRefresh serves the cache at once when both lists exist, and stops there
 * if the data is under ten minutes old. Otherwise fetchFromRemote starts both document reads
 * together. Categories are parsed first, and only then are the channels task's listeners attached,
 * so channels are parsed with the sorted categories in hand. loadChannelsFromUser writes both
 * cache fields and the timestamp before delivering, and any failure delivers whatever the cache
 * holds, possibly two empty lists.
 */
package com.jalritra.plus.repository

import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.jalritra.plus.model.Channel
import com.jalritra.plus.model.ChannelCategory

object ChannelsRepository {

    private const val TAG = "ChannelsRepository"
    /**
     * Both lists stay null until the first successful channels parse and are assigned together, so
     * readers check both before serving.
     */
    private var cachedChannels: List<Channel>? = null
    private var cachedCategories: List<ChannelCategory>? = null
    /**
     * Set only next to the cache assignment; it is read only when both cached lists are non-null.
     */
    private var lastLoadTimeMillis: Long = 0L

    /**
     * 10 * 60 * 1000 = 600000 ms.
     */
    private const val STALE_MS: Long = 10 * 60 * 1000L // 10 minutes

    @JvmStatic
    fun onCategoriesFailure(
        deliverInitialResult: (List<Channel>, List<ChannelCategory>) -> Unit,
        e: Exception,
    ) {
        // If categories fail, the channels task gets no listeners, so this is the only delivery
        // for the fetch; it passes cached lists, or empty ones when nothing was ever loaded.
        Log.e(TAG, "fetchFromRemote: failed to load categories", e)
        deliverInitialResult(cachedChannels.orEmpty(), cachedCategories.orEmpty())
    }

    @JvmStatic
    fun onChannelsFailure(
        deliverInitialResult: (List<Channel>, List<ChannelCategory>) -> Unit,
        e: Exception,
    ) {
        Log.e(TAG, "fetchFromRemote: failed to load channels", e)
        deliverInitialResult(cachedChannels.orEmpty(), cachedCategories.orEmpty())
    }

    private fun parseCategoriesSnapshot(
        snapshot: DocumentSnapshot,
        channelsTask: Task<DocumentSnapshot>,
        deliverInitialResult: (List<Channel>, List<ChannelCategory>) -> Unit,
    ) {
        // A missing or non-list field yields no categories; non-map entries and entries without a
        // string id are dropped.
        val categoriesList = snapshot.get("categoriesData") as? List<*> ?: emptyList<Any>()
        val newCategories = categoriesList.mapNotNull { categoryMap ->
            val data = categoryMap as? Map<String, Any?> ?: return@mapNotNull null

            val id = data["id"] as? String ?: return@mapNotNull null
            val name = data["name"] as? String ?: ""

            // Accepts either key, checking isAdult first and defaulting to false.
            val isAdult = (data["isAdult"] as? Boolean)
                ?: (data["adult"] as? Boolean)
                ?: false

            ChannelCategory(
                id = id,
                name = name,
                isAdult = isAdult,
            )
        }.sortedBy { it.name.lowercase() }

        // The channels read is already running; attaching listeners here makes channel parsing
        // wait for the categories result.
        channelsTask
            .addOnSuccessListener { channelsSnapshot ->
                loadChannelsFromUser(newCategories, deliverInitialResult, channelsSnapshot)
            }
            .addOnFailureListener { e ->
                onChannelsFailure(deliverInitialResult, e)
            }
    }

    /** Parses config/channels once the categories are known, updates the cache and delivers both lists. */
    fun loadChannelsFromUser(
        newCategories: List<ChannelCategory>,
        deliverInitialResult: (List<Channel>, List<ChannelCategory>) -> Unit,
        channelsSnapshot: DocumentSnapshot,
    ) {
            val channelsList = channelsSnapshot.get("channelsData") as? List<*> ?: emptyList<Any>()

            val newChannels = channelsList.mapNotNull { channelMap ->
                val data = channelMap as? Map<String, Any?> ?: return@mapNotNull null

                val id = data["id"] as? String ?: return@mapNotNull null
                // A missing name falls back to the id.
                val name = data["name"] as? String ?: id
                val logoUrl = data["logoUrl"] as? String ?: ""

                val categoryId = data["categoryId"] as? String ?: ""
                val categoryName = data["categoryName"] as? String ?: ""

                val isPremium = (data["isPremium"] as? Boolean)
                    ?: (data["premium"] as? Boolean)
                    ?: false

                // Unlike the other flags, this defaults to true, so entries without the field
                // survive the final availability filter.
                val isAvailable = (data["isAvailable"] as? Boolean)
                    ?: (data["available"] as? Boolean)
                    ?: true

                val isAdult = (data["isAdult"] as? Boolean)
                    ?: (data["adult"] as? Boolean)
                    ?: false

                // The first non-null of the four keys wins, even if its value is neither a list
                // nor a string.
                val urlsValue: Any? =
                    data["streamUrls"]
                        ?: data["urls"]
                        ?: data["streams"]
                        ?: data["stream"]

                // A list keeps only its string items; a single string is split, e.g. "a, b;\n c"
                // gives "a", " b", "" and " c", then trimming and blank-filtering leave [a, b, c].
                val streamUrls: List<String> = when (urlsValue) {
                    is List<*> -> urlsValue.filterIsInstance<String>()
                        .map { it.trim() }
                        .filter { it.isNotBlank() }

                    is String -> urlsValue
                        .split('\n', ',', ';')
                        .map { it.trim() }
                        .filter { it.isNotBlank() }

                    else -> emptyList()
                }

                Channel(
                    id = id,
                    name = name,
                    logoUrl = logoUrl,
                    streamUrls = streamUrls,
                    categoryId = categoryId,
                    categoryName = categoryName,
                    isPremium = isPremium,
                    isAvailable = isAvailable,
                    isAdult = isAdult,
                )
            }.filter { it.isAvailable }

            // Only available channels are cached, and the timestamp is set with them, so calls
            // within the next ten minutes return without fetching.
            cachedChannels = newChannels
            cachedCategories = newCategories
            lastLoadTimeMillis = System.currentTimeMillis()

            Log.d(TAG, "fetchFromRemote: loaded channels=${newChannels.size}, categories=${newCategories.size}")
            deliverInitialResult(newChannels, newCategories)
    }

    // Entries of ChannelsListMerger: both hand the two lists to the caller's callback.
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun deliverInitialResult(callback: Function2<*, *, *>, channels: List<*>, categories: List<*>): Any {
        (callback as (Any?, Any?) -> Any?)(channels, categories)
        // Returns Unit whatever the callback returns.
        return Unit
    }
    /**
     * Delegates to deliverInitialResult, so both entries behave identically.
     */
    @JvmStatic
    fun deliverRefreshedResult(callback: Function2<*, *, *>, channels: List<*>, categories: List<*>): Any =
        deliverInitialResult(callback, channels, categories)

    /** Same as [parseCategoriesSnapshot], in the argument order of the shared success callback. */
    @Suppress("UNCHECKED_CAST")
    fun onCategoriesSnapshot(channelsTask: Task<*>, deliverInitialResult: Function2<*, *, *>, snapshot: DocumentSnapshot) =
        parseCategoriesSnapshot(snapshot, channelsTask as Task<DocumentSnapshot>, deliverInitialResult as (List<Channel>, List<ChannelCategory>) -> Unit)

    /** Fetches categories (config/channel_categories) and channels (config/channels) and updates cache. */
    private fun fetchFromRemote(
        deliverInitialResult: (List<Channel>, List<ChannelCategory>) -> Unit,
    ) {
        // Both get() calls start before any listener is attached, so the two reads run
        // concurrently.
        val firestore = FirebaseFirestore.getInstance()
        val categoriesTask = firestore
            .collection("config")
            .document("channel_categories")
            .get()
        val channelsTask = firestore
            .collection("config")
            .document("channels")
            .get()

        categoriesTask
            .addOnSuccessListener { snapshot ->
                parseCategoriesSnapshot(snapshot, channelsTask, deliverInitialResult)
            }
            .addOnFailureListener { e ->
                onCategoriesFailure(deliverInitialResult, e)
            }
    }


    /**
     * Loads channels and categories with a stale-while-revalidate strategy:
     * - If data exists in memory, deliver immediately ([onInitialResult]) for a fast first paint.
     * - If cached data is stale, refresh in the background and deliver again; if missing, fetch from remote.
     */
    fun getChannelsWithBackgroundRefresh(
        onInitialResult: (List<Channel>, List<ChannelCategory>) -> Unit,
    ) {
        // Captured before the cache is read; freshness is measured against this moment.
        val now = System.currentTimeMillis()

        // Reading each field once into locals means the null checks and the delivery use the same
        // lists.
        val channelsSnapshot = cachedChannels
        val categoriesSnapshot = cachedCategories

        if (channelsSnapshot != null && categoriesSnapshot != null) {
            // fast first paint
            onInitialResult(channelsSnapshot, categoriesSnapshot)

            // E.g. loaded 9 minutes ago gives 540000 < 600000, fresh; after 11 minutes, 660000 is
            // stale.
            val isFresh = (now - lastLoadTimeMillis) < STALE_MS
            if (isFresh) {
                Log.d(TAG, "getChannels: serving from cache (fresh), size=${channelsSnapshot.size}, categories=${categoriesSnapshot.size}")
                return
            }

            Log.d(TAG, "getChannels: cache present but stale -> refreshing in background")
            // The callback fires a second time with the refreshed lists, or with the old cached
            // lists again if either read fails.
            fetchFromRemote { newCh, newCats -> onInitialResult(newCh, newCats) }
            return
        }

        // No cache
        Log.d(TAG, "getChannels: no cache -> fetching from remote")
        // On failure the callback receives two empty lists, since nothing is cached yet.
        fetchFromRemote { newCh, newCats -> onInitialResult(newCh, newCats) }
    }

}
