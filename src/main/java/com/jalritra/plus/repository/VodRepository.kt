/*
 * Routes VOD catalogue requests either to a local JSON source or to an Xtream server, choosing
 * between them on every call from VodSourceConfig. In JSON mode the work is handed to
 * ContentsRepository. In Xtream mode, contents come first from a volatile in-memory list, then
 * from a timestamped disk cache in filesDir with a 20-minute age limit, and then from the network:
 * a configured catalogue URL downloaded with OkHttp, with XtreamVodSource as the fallback.
 * Blocking steps run on new threads, and Xtream results come back through deliver, which moves
 * callbacks onto the main looper. Disk reads, writes and deletes share the object's lock, and a
 * change of Xtream host or credentials after an earlier Xtream call drops both caches.
 */
package com.jalritra.plus.repository

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jalritra.plus.model.ContentItem
import java.io.File
import kotlin.math.abs
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Facade de dados de VOD que respeita a configuração atual:
 * - modo JSON local
 * - ou Xtream (xtream_catalog.json ou, por fallback, XtreamVodSource)
 */
object VodRepository {

    /**
     * The selected backend. Because Xtream is a data class, two instances are equal only when
     * host, username and password all match, and resetIfSourceChanged relies on that equality.
     */
    sealed class Source {
        object Json : Source()
        data class Xtream(
            val host: String,
            val username: String,
            val password: String,
        ) : Source()
    }

    /**
     * Holds the movies and series of one source. Both lists default to empty, so a source with no
     * items still yields a usable value.
     */
    data class Catalog(
        val source: Source,
        val movies: List<VodItem> = emptyList(),
        val series: List<VodItem> = emptyList(),
    )

    /**
     * Reads the configuration on every call, so a mode switch takes effect on the next request.
     * Only XTREAM mode yields Xtream, and a missing host, user or password becomes an empty
     * string. Every other mode falls through to Json.
     */
    fun currentSource(ctx: Context): Source {
        val config = VodSourceConfig.read(ctx)
        return when (config.mode) {
            VodSourceConfig.Mode.XTREAM ->
                Source.Xtream(
                    host = config.xtreamHost.orEmpty(),
                    username = config.xtreamUser.orEmpty(),
                    password = config.xtreamPass.orEmpty(),
                )
            else -> Source.Json
        }
    }

    /**
     * Interface única para buscar por tipo:
     * - JSON: usa ContentsRepository.getByType (mesmo contents.json).
     * - Xtream: usa catálogo (xtream_catalog.json como json ou, por fallback, XtreamVodSource)
     *   e filtra no cliente.
     */
    fun getByType(ctx: Context, type: String, onResult: (List<ContentItem>?) -> Unit) {
        val source = currentSource(ctx)
        when (source) {
            is Source.Json ->
                ContentsRepository.getByType(ctx, type, onResult)

            is Source.Xtream -> {
                // Xtream has no per-type query here, so the whole list is loaded through the
                // cached path and then narrowed by filterByType. The filtered result reaches
                // onResult on the main thread. It may arrive a second time when a stale disk cache
                // gets refreshed.
                getContents(ctx) { all ->
                    filterByType(type, onResult, all)
                }
            }
        }
    }

    // ---- interface por "contents" (lista geral de ContentItem) ----

    // Cache de ContentItem vindo do Xtream (em memória)
    @Volatile
    private var cachedContentItems: List<ContentItem>? = null

    // Cache em disco do catálogo Xtream
    private const val XTREAM_CACHE_FILE_NAME = "xtream_catalog_cache.json"
    /**
     * 20 × 60 × 1,000 = 1,200,000 ms. A disk cache aged exactly 1,200,000 ms still counts as
     * fresh, because both age checks use <=.
     */
    private const val XTREAM_CACHE_TTL_MS = 20 * 60 * 1_000L // 20 minutos

    /**
     * Created lazily, so no Handler exists until a result must be posted from a worker thread.
     */
    private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Runs the callback directly when already on the main thread and posts it otherwise. Xtream
     * results therefore reach callers on the main thread whichever worker produced them.
     */
    private fun deliver(onResult: (List<ContentItem>?) -> Unit, items: List<ContentItem>?) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            onResult(items)
        } else {
            mainHandler.post { onResult(items) }
        }
    }

    /**
     * Each call starts a new, unpooled thread. Nothing joins it or reports exceptions thrown by
     * the block.
     */
    private fun runAsync(block: () -> Unit) {
        Thread { block() }.start()
    }

    fun getContents(ctx: Context, onResult: (List<ContentItem>?) -> Unit) {
        when (val source = currentSource(ctx)) {
            is Source.Json -> {
                // Discards the Xtream in-memory list, so it is not served again after a later
                // switch back to Xtream.
                cachedContentItems = null
                ContentsRepository.getContents(ctx, onResult)
            }

            is Source.Xtream -> {
                // Must run before the memory check. If the server or login differs from the last
                // one seen, both caches are dropped first, so the old catalogue is not returned.
                resetIfSourceChanged(ctx, source)
                // 1) Se já tem em memória, usa
                cachedContentItems?.let { cached ->
                    Log.d("VodRepository", "getContents: returning MEM cache size=${cached.size}")
                    // The memory cache has no TTL. It is only replaced by a refresh or cleared in
                    // Json mode or when the Xtream server or credentials change.
                    deliver(onResult, cached)
                    return
                }

                // Disk reads and possible network calls block, so the remaining steps move to a
                // worker thread.
                runAsync { getContentsOrRefresh(ctx, onResult) }
            }
        }
    }

    /** Json mode: splits the refreshed items into the movie and series lists of a [Catalog]. */
    fun catalogFromJson(onResult: (Catalog) -> Unit, source: Source.Json, items: List<ContentItem>?) {
        // Null items give two empty lists. Types other than movie/filme and tv/series are dropped
        // from both; for example, types "Movie", "TV" and "anime" yield one movie and one series.
        val movies = items
            ?.filter { it.type.equals("movie", true) || it.type.equals("filme", true) }
            ?.map { it.toVodItem() }
            ?: emptyList()
        val series = items
            ?.filter { it.type.equals("tv", true) || it.type.equals("series", true) }
            ?.map { it.toVodItem() }
            ?: emptyList()
        // Runs on whatever thread invoked this function; no hop to the main thread is made here.
        onResult(
            Catalog(
                source = source,
                movies = movies,
                series = series,
            ),
        )
    }

    /**
     * Recarrega o catálogo da fonte atual:
     * - JSON: via ContentsRepository.refreshCache, separado em filmes e séries.
     * - Xtream: via XtreamVodSource.fetchCatalog.
     */
    fun refreshCatalog(
        ctx: Context,
        onResult: (Catalog) -> Unit,
        onError: (Throwable) -> Unit,
    ) {
        val source = currentSource(ctx)
        when (source) {
            is Source.Json -> {
                ContentsRepository.refreshCache(ctx) { items ->
                    catalogFromJson(onResult, source, items)
                }
            }

            is Source.Xtream -> {
                // Errors go to onError unchanged. refreshContents relies on this to choose its
                // cache fallbacks.
                XtreamVodSource.fetchCatalog(
                    source.host,
                    source.username,
                    source.password,
                    { movies, series ->
                        onResult(
                            Catalog(
                                source = source,
                                movies = movies,
                                series = series,
                            ),
                        )
                    },
                    onError,
                )
            }
        }
    }

    /**
     * Método que força um refresh do catálogo atual (JSON ou Xtream),
     * reconstruindo o cache e devolvendo a lista de ContentItem.
     */
    fun refreshContents(ctx: Context, onResult: (List<ContentItem>?) -> Unit) {
        when (val source = currentSource(ctx)) {
            is Source.Json -> {
                cachedContentItems = null
                // Once the cache is rebuilt, onJsonContentsLoaded answers with a new
                // ContentsRepository.getContents call.
                ContentsRepository.refreshCache(ctx) { items -> onJsonContentsLoaded(ctx, onResult, items) }
            }

            is Source.Xtream -> {
                Log.d("VodRepository", "refreshContents: forcing Xtream catalog refresh (preferindo xtream_catalog.json)")

                // The catalogue URL is read here rather than carried in Source.Xtream, so changing
                // it does not count as a source change.
                val config = VodSourceConfig.read(ctx)
                val catalogUrl = config.xtreamCatalogUrl?.trim().orEmpty()

                // After trimming, a URL made only of whitespace counts as absent and leads to the
                // player_api path.
                if (catalogUrl.isNotBlank()) {
                    // Caminho principal: baixa xtream_catalog.json direto da URL
                    Thread {
                        try {
                            val request = Request.Builder()
                                .url(catalogUrl)
                                .get()
                                .build()

                            // execute blocks, which is why this runs on its own thread. use closes
                            // the response both on success and when the status check throws.
                            httpClient.newCall(request).execute().use { response ->
                                if (!response.isSuccessful) {
                                    // Thrown so that a non-2xx status takes the same fallback path
                                    // as network and parse errors in the catch below.
                                    throw IllegalStateException("Falha ao baixar catálogo Xtream (${response.code})")
                                }
                                val body = response.body?.string().orEmpty()
                                // An empty body becomes an empty list, which is cached in memory
                                // and written to disk. readXtreamCacheIfAny later ignores an empty
                                // disk list, so only memory keeps it.
                                val items: List<ContentItem> = if (body.isBlank()) {
                                    emptyList()
                                } else {
                                    gson.fromJson(body, contentItemListType)
                                }

                                val movies = items.count { it.type.equals("movie", true) || it.type.equals("filme", true) }
                                val series = items.count { it.type.equals("tv", true) || it.type.equals("series", true) }
                                Log.d(
                                    "VodRepository",
                                    "Xtream catalog (json) loaded: total=${items.size} movies=$movies series=$series"
                                )

                                // Set before delivery, so a getContents call made from inside the
                                // callback already sees the new list.
                                cachedContentItems = items
                                // Atualiza cache em disco para aplicar TTL de verdade
                                runAsync { writeXtreamCache(ctx, items) }
                                deliver(onResult, items)
                            }
                        } catch (e: Throwable) {
                            // Any failure, including JSON parsing, lands here. The player_api
                            // fallback then runs on this worker thread, and its results still pass
                            // through deliver.
                            Log.e(
                                "VodRepository",
                                "refreshContents: falha ao usar xtream_catalog.json, caindo para XtreamVodSource",
                                e
                            )

                            // Fallback para o catálogo via player_api
                            refreshCatalog(
                                ctx,
                                onResult = { cat -> onCatalogLoaded(onResult, ctx, cat) },
                                onError = { err -> onCatalogLoadFailed(ctx, onResult, err) }
                            )
                        }
                    }.start()
                } else {
                    // Se não tiver URL de catálogo configurada, usa o catálogo via player_api
                    refreshCatalog(
                        ctx,
                        onResult = { cat -> onCatalogReloaded(onResult, ctx, cat) },
                        onError = { err -> onCatalogReloadFailed(ctx, onResult, err) }
                    )
                }
            }
        }
    }

    /**
     * Implementa TTL do cache em disco:
     * - Tenta disco e só usa se não expirou
     * - Senão faz refreshContents()
     */
    fun refreshContentsIfExpired(ctx: Context, onResult: (List<ContentItem>?) -> Unit) {
        when (val source = currentSource(ctx)) {
            is Source.Json -> {
                // JSON mode has no age check here and always performs a full refresh.
                refreshContents(ctx, onResult)
            }

            is Source.Xtream -> {
                // Same source-change check as getContents, but memory is not consulted: only the
                // age of the disk cache decides.
                resetIfSourceChanged(ctx, source)
                runAsync { loadIfExpired(ctx, onResult) }
            }
        }
    }

    // Steps of getContents / refreshContents / refreshContentsIfExpired, also run by the Java
    // callbacks (VodSupplier, VodRepositoryCallback, VodListSupplier).

    /** Xtream: disk cache first (refreshing it in the background when stale), else the network. Runs off the main thread. */
    @JvmStatic
    fun getContentsOrRefresh(ctx: Context, onResult: (List<ContentItem>?) -> Unit): Any {
            // 2) Se tiver cache em disco, entrega já; se estiver vencido, atualiza em background.
            val disk = readXtreamCacheIfAny(ctx)
            if (disk != null) {
                val items = disk.first
                val ageMs = disk.second
                Log.d("VodRepository", "getContents: using DISK cache size=${items.size} ageMs=$ageMs")
                // Warms memory, so the next getContents returns without touching the disk.
                cachedContentItems = items
                deliver(onResult, items)
                // Example: with ageMs 300,000 the disk items are delivered and nothing more
                // happens. With ageMs 1,500,000 they are delivered, refreshContents runs, and
                // onResult is called a second time with the new list, so callers must accept two
                // results. A null refresh result is not forwarded, leaving the stale items in
                // place.
                if (ageMs <= XTREAM_CACHE_TTL_MS) {
                    Log.d(
                        "VodRepository",
                        "getContents: DISK cache fresh (ageMs=$ageMs <= TTL=$XTREAM_CACHE_TTL_MS), no background refresh"
                    )
                } else {
                    Log.d(
                        "VodRepository",
                        "getContents: DISK cache stale (ageMs=$ageMs > TTL=$XTREAM_CACHE_TTL_MS), triggering background refresh"
                    )
                    refreshContents(ctx) { refreshed ->
                        if (refreshed != null) {
                            deliver(onResult, refreshed)
                        }
                    }
                }
            } else {
                // 3) Sem cache em disco, busca da rede.
                Log.d("VodRepository", "getContents: no Xtream cache found, will call refreshContents")
                // With no usable disk cache, the caller gets a single result from the refresh.
                refreshContents(ctx, onResult)
            }
        // Returns Unit typed as Any, so Java callers see an Object-returning static method.
        return Unit
    }

    /** Xtream: the disk cache when not expired, else a network refresh. Runs off the main thread. */
    @JvmStatic
    fun loadIfExpired(ctx: Context, onResult: (List<ContentItem>?) -> Unit): Any {
            val disk = readXtreamCacheIfAny(ctx)
            if (disk == null) {
                Log.d("VodRepository", "refreshContentsIfExpired: no Xtream disk cache found, will refresh from network")
                refreshContents(ctx, onResult)
                return Unit
            }

            val items = disk.first
            val ageMs = disk.second

            // Unlike getContentsOrRefresh, stale data is never delivered here. The caller gets one
            // result: either the fresh disk list or the outcome of the refresh.
            if (ageMs <= XTREAM_CACHE_TTL_MS) {
                Log.d("VodRepository", "refreshContentsIfExpired: using DISK cache (ageMs=$ageMs <= TTL=$XTREAM_CACHE_TTL_MS)")
                cachedContentItems = items
                deliver(onResult, items)
            } else {
                Log.d("VodRepository", "refreshContentsIfExpired: DISK cache expired (ageMs=$ageMs > TTL=$XTREAM_CACHE_TTL_MS), will refresh from network")
                refreshContents(ctx, onResult)
            }
        return Unit
    }

    /** The player_api catalogue loaded after the catalogue URL failed: cached and delivered. */
    @JvmStatic
    fun onCatalogLoaded(onResult: (List<ContentItem>?) -> Unit, ctx: Context, cat: Catalog): Any {
            // The catalogue is flattened with movies first, then series, before being cached in
            // memory and on disk.
            val items = (cat.movies.mapNotNull { it.toContentItemOrNull() })
                .plus(cat.series.mapNotNull { it.toContentItemOrNull() })

            val moviesCount = items.count { it.type.equals("movie", true) || it.type.equals("filme", true) }
            val seriesCount = items.count { it.type.equals("tv", true) || it.type.equals("series", true) }
            Log.d(
                "VodRepository",
                "Xtream catalog (fallback player_api) loaded: total=${items.size} movies=$moviesCount series=$seriesCount"
            )

            cachedContentItems = items
            runAsync { writeXtreamCache(ctx, items) }
            deliver(onResult, items)
        return Unit
    }

    /** The player_api fallback failed too: memory, then disk cache of any age, then null. */
    @JvmStatic
    fun onCatalogLoadFailed(ctx: Context, onResult: (List<ContentItem>?) -> Unit, err: Throwable): Any {
            Log.e(
                "VodRepository",
                "refreshContents: Xtream refresh failed, will fallback to existing cache if any",
                err
            )
            // Memory is preferred over disk. The disk fallback ignores the TTL, so an expired list
            // is still delivered, and null is delivered only when neither cache exists.
            val fallbackFromMem = cachedContentItems
            if (fallbackFromMem != null) {
                deliver(onResult, fallbackFromMem)
            } else {
                val disk = readXtreamCacheIfAny(ctx)
                // Also warms memory from disk, or leaves it null when the disk has nothing usable.
                cachedContentItems = disk?.first
                deliver(onResult, disk?.first)
            }
        return Unit
    }

    /** The player_api catalogue loaded (no catalogue URL configured): cached and delivered. */
    @JvmStatic
    fun onCatalogReloaded(onResult: (List<ContentItem>?) -> Unit, ctx: Context, cat: Catalog): Any {
            // Flattened the same way, movies before series. No type counts are logged on this
            // path.
            val items = (cat.movies.mapNotNull { it.toContentItemOrNull() })
                .plus(cat.series.mapNotNull { it.toContentItemOrNull() })

            cachedContentItems = items
            runAsync { writeXtreamCache(ctx, items) }
            deliver(onResult, items)
        return Unit
    }

    /** The player_api refresh failed: memory, then disk cache of any age, then null. */
    @JvmStatic
    fun onCatalogReloadFailed(ctx: Context, onResult: (List<ContentItem>?) -> Unit, err: Throwable): Any {
            Log.e(
                "VodRepository",
                "refreshContents: Xtream refresh failed, will fallback to existing cache if any",
                err
            )
            val fallbackFromMem = cachedContentItems
            if (fallbackFromMem != null) {
                // Same fallback order as onCatalogLoadFailed: memory, then a disk cache of any
                // age, then null.
                deliver(onResult, fallbackFromMem)
            } else {
                val disk = readXtreamCacheIfAny(ctx)
                cachedContentItems = disk?.first
                deliver(onResult, disk?.first)
            }
        return Unit
    }

    /** Json mode: the refreshed catalogue is on disk; the contents are delivered from it. */
    @JvmStatic
    fun onJsonContentsLoaded(ctx: Context, onResult: (List<ContentItem>?) -> Unit, items: List<ContentItem>?): Any {
        ContentsRepository.getContents(ctx, onResult)
        return Unit
    }

    /**
     * Writes synchronously on the calling thread while holding the object's lock. Unit is returned
     * as Any for Java callers.
     */
    @JvmStatic
    fun saveXtreamCache(ctx: Context, items: List<ContentItem>): Any {
        writeXtreamCache(ctx, items)
        return Unit
    }

    /**
     * Alias of saveXtreamCache; the name does not change where or how the items are stored.
     */
    @JvmStatic
    fun saveContentItemsCache(ctx: Context, items: List<ContentItem>): Any = saveXtreamCache(ctx, items)

    /**
     * Another alias of saveXtreamCache, writing the same file.
     */
    @JvmStatic
    fun saveXtreamCacheFallback(ctx: Context, items: List<ContentItem>): Any = saveXtreamCache(ctx, items)

    // ---- helpers privados ----

    private val httpClient: OkHttpClient by lazy { OkHttpClient() }
    /**
     * One Gson instance is shared by cache reads, cache writes and catalogue parsing.
     */
    private val gson: Gson by lazy { Gson() }

    /**
     * On-disk shape of the cache: the write time in epoch milliseconds plus the items. A savedAtMs
     * of zero or less is read as unknown age.
     */
    data class XtreamCacheEnvelope(
        val savedAtMs: Long,
        val items: List<ContentItem>,
    )

    /**
     * TypeTokens keep the generic element types that erasure would otherwise lose, so Gson builds
     * ContentItem objects rather than maps.
     */
    private val xtreamCacheEnvelopeType by lazy { object : TypeToken<XtreamCacheEnvelope>() {}.type }
    private val contentItemListType by lazy { object : TypeToken<List<ContentItem>>() {}.type }

    /**
     * Lives in internal app storage as a single file, whichever Xtream server filled it; this is
     * why it is deleted when the source changes.
     */
    private fun xtreamCacheFile(ctx: Context): File {
        return File(ctx.filesDir, XTREAM_CACHE_FILE_NAME)
    }

    /**
     * The last Xtream source seen by getContents or refreshContentsIfExpired. It stays null until
     * the first such call.
     */
    @Volatile
    private var cachedSource: Source.Xtream? = null

    private fun resetIfSourceChanged(ctx: Context, source: Source.Xtream) {
        val previous = cachedSource
        if (previous != null && previous != source) {
            cachedContentItems = null
            synchronized(this) { runCatching { xtreamCacheFile(ctx).delete() } }
        }
        cachedSource = source
    }

    /**
     * Returns the items with their age in ms, or null when the file is missing, blank or
     * unparsable, holds an empty list, or reading throws. An unparsable file or a read exception
     * deletes the file; a blank file or an empty list leaves it in place.
     */
    @Synchronized
    private fun readXtreamCacheIfAny(ctx: Context): Pair<List<ContentItem>, Long>? {
        return try {
            val f = xtreamCacheFile(ctx)
            if (!f.exists()) {
                Log.d("VodRepository", "Xtream cache file does not exist: ${f.absolutePath}")
                return null
            }

            val json = f.readText(Charsets.UTF_8)
            if (json.isBlank()) {
                Log.w("VodRepository", "Xtream cache file is blank, ignoring: ${f.absolutePath}")
                return null
            }

            val envelope = try {
                gson.fromJson<XtreamCacheEnvelope>(json, xtreamCacheEnvelopeType)
            } catch (e: Throwable) {
                Log.e("VodRepository", "Failed to deserialize Xtream cache envelope, will delete", e)
                null
            }

            if (envelope == null) {
                runCatching { f.delete() }
                return null
            }

            val items = envelope.items
            if (items.isEmpty()) {
                Log.w("VodRepository", "Xtream cache items list is empty, ignoring")
                return null
            }

            val savedAt = envelope.savedAtMs
            // A missing or non-positive timestamp yields Long.MAX_VALUE. That always exceeds the
            // TTL, so the cache is treated as stale but can still serve as the any-age fallback.
            val ageMs = if (savedAt > 0L) (System.currentTimeMillis() - savedAt) else Long.MAX_VALUE

            val moviesCount = items.count { it.type.equals("movie", true) || it.type.equals("filme", true) }
            val seriesCount = items.count { it.type.equals("tv", true) || it.type.equals("series", true) }
            Log.d(
                "VodRepository",
                "Xtream cache read ok: size=${items.size} movies=$moviesCount series=$seriesCount ageMs=$ageMs"
            )

            items to ageMs
        } catch (e: Throwable) {
            Log.e("VodRepository", "Failed to read Xtream cache, deleting", e)
            runCatching { xtreamCacheFile(ctx).delete() }
            null
        }
    }

    /**
     * Overwrites the whole file with a new timestamp. Failures are only logged, so callers never
     * see them.
     */
    @Synchronized
    private fun writeXtreamCache(ctx: Context, items: List<ContentItem>) {
        try {
            val envelope = XtreamCacheEnvelope(
                savedAtMs = System.currentTimeMillis(),
                items = items,
            )
            val f = xtreamCacheFile(ctx)
            val json = gson.toJson(envelope)
            f.writeText(json, Charsets.UTF_8)
            Log.d("VodRepository", "Xtream cache written: size=${items.size} file=${f.absolutePath}")
        } catch (e: Throwable) {
            Log.e("VodRepository", "Failed to write Xtream cache", e)
        }
    }

    @JvmStatic
    fun filterByType(
        type: String,
        onResult: (List<ContentItem>?) -> Unit,
        all: List<ContentItem>?,
    ): Any {
        // Matching ignores case and treats the two names of each kind as synonyms: a request for
        // "Filme" returns items typed movie or filme. An unknown type such as "Anime" keeps only
        // items whose type equals it, ignoring case. A null list stays null.
        val filtered = when (type.lowercase()) {
            "movie", "filme" -> all?.filter { it.type.equals("movie", true) || it.type.equals("filme", true) }
            "series", "tv" -> all?.filter { it.type.equals("tv", true) || it.type.equals("series", true) }
            else -> all?.filter { it.type.equals(type, true) }
        }
        onResult(filtered)
        return Unit
    }

    private fun VodItem.toContentItemOrNull(): ContentItem? {
        val urlOrNull = (extra["viewingLink"] as? String)
        val typeNorm = if (type.equals("series", true) || type.equals("tv", true)) "series" else "movie"
        // Itens Xtream usam a parte do id depois do último '-' (o id do stream/série) no link interno
        val viewingLink = if (source == "xtream" && typeNorm == "movie") "xtream://movie/${id.substringAfterLast('-', id)}"
            else if (source == "xtream" && typeNorm == "series") "xtream://series/${id.substringAfterLast('-', id)}"
            else urlOrNull ?: ""

        // When tmdbId is missing, a number is derived from the hash of the id, "|" and the title,
        // so the same item gets the same value on every run. Extra values that are missing or of
        // the wrong type fall back to an empty string, false or null. "Ano" is kept only when
        // non-blank, and non-string genre entries are dropped.
        return ContentItem(
            id,
            this.tmdbId ?: abs((id + "|" + title).hashCode()),
            title,
            overview ?: "",
            this.posterUrl ?: "",
            this.backdropUrl ?: "",
            typeNorm,
            viewingLink,
            0,
            (extra["addedAt"] as? String) ?: "",
            (extra["isPremium"] as? Boolean) ?: false,
            (extra["isKids"] as? Boolean) ?: false,
            (extra["Ano"] as? String)?.takeIf { it.isNotBlank() },
            (extra["genres"] as? List<*>)?.mapNotNull { it as? String },
        )
    }

    /**
     * Converts in the opposite direction, marking the source "json". A blank poster, backdrop or
     * overview becomes null, and only tv/series map to series. The viewingLink, isPremium, isKids,
     * addedAt and genres keys match those that toContentItemOrNull reads back.
     */
    private fun ContentItem.toVodItem(): VodItem = VodItem(
        source = "json",
        type = when (type.lowercase()) {
            "tv", "series" -> "series"
            else -> "movie"
        },
        id = id,
        title = title,
        posterUrl = posterPath.ifBlank { null },
        backdropUrl = backdropPath.ifBlank { null },
        overview = overview.ifBlank { null },
        tmdbId = tmdbId,
        extra = mapOf(
            "viewingLink" to viewingLink,
            "isPremium" to isPremium,
            "isKids" to isKids,
            "addedAt" to addedAt,
            "genres" to genres,
        ),
    )
}
