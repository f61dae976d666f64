/*
 * Builds the TV home screen: a hero banner over a vertical list of horizontal card rows, filled
 * from the VodRepository content list and the saved continue-watching list. loadRows asks for
 * cached contents and for a refresh, and each result goes through updateRowsWithContents. On the
 * UI thread that method binds the banner to the newest item and rebuilds the base rows. It then
 * starts two background fetches of trending TMDB ids, whose results splice the trending movie and
 * series rows into the current adapter rows. Card clicks open detail screens; continue-watching
 * cards resolve a play URL, signing it when needed, and open the player.
 */
package com.jalritra.plus.tv

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jalritra.app.R
import com.jalritra.plus.model.ContentItem
import com.jalritra.plus.repository.VodRepository
import app.ads2.ContinueWatchingRepo
import app.ads2.Item
import app.ads2.TokenManager as StreamUrlSigner
import streaming.StreamUrls
import app.genres.TmdbApi
import java.util.ArrayList
import java.util.Calendar
import java.util.regex.Pattern

class TvRowsFragment : Fragment(), TvBackHandler {

    private lateinit var rowsRecycler: RecyclerView

    private val perfTag = "TV_HOME_PERF"
    /**
     * Fingerprint of the last list that was applied, built by buildSignature; a network result
     * whose fingerprint matches it is dropped without touching the UI.
     */
    private var lastContentsSignature: String? = null
    /**
     * Wall-clock time of the last applied list. It stays 0 until the first contents callback
     * arrives, so onResume reloads in that case too.
     */
    private var lastLoadTimeMillis: Long = 0L
    /**
     * Incremented on every banner bind so a late backdrop lookup can tell that a newer item has
     * since been bound and discard its result.
     */
    private var heroBindGeneration = 0

    /**
     * Fills the hero banner with one item and makes both the banner and its button open that
     * item's details. Returns quietly when the fragment has no view yet.
     */
    private fun bindHeroBanner(item: ContentItem) {
        val heroRoot = view?.findViewById<View>(R.id.heroBannerContainer) ?: return
        val imageBackdrop = heroRoot.findViewById<ImageView>(R.id.imageBackdrop)
        val textTitle = heroRoot.findViewById<TextView>(R.id.textBannerTitle)
        val textOverview = heroRoot.findViewById<TextView>(R.id.textBannerOverview)
        val btnAssistir = heroRoot.findViewById<Button>(R.id.buttonAssistir)

        val ctx = heroRoot.context
        // This generation is captured by the async callback below and compared there against the
        // current counter.
        val generation = ++heroBindGeneration
        val localBackdrop: String? = item.backdropPath
        val initialUrl = when {
            !localBackdrop.isNullOrEmpty() && localBackdrop.startsWith("http") -> localBackdrop
            !localBackdrop.isNullOrEmpty() -> "https://image.tmdb.org/t/p/w780" + item.backdropPath
            else -> null
        }

        if (initialUrl != null) {
            Glide.with(ctx)
                .load(initialUrl)
                .placeholder(R.drawable.placeholder)
                .error(R.drawable.placeholder)
                .centerCrop()
                .into(imageBackdrop)
        } else {
            // sem backdrop local: busca via API e aplica na UI thread
            val tmdbId = item.tmdbId
            val type = item.type
            TmdbApi.fetchBackdropPath(tmdbId, type) { backdrop ->
                val finalUrl = if (!backdrop.isNullOrEmpty()) "https://image.tmdb.org/t/p/w780$backdrop" else null
                activity?.runOnUiThread {
                    // Skips the result if bindHeroBanner ran again while this lookup was in
                    // flight, so an older item's backdrop cannot overwrite a newer one.
                    if (generation != heroBindGeneration) return@runOnUiThread
                    if (finalUrl != null) {
                        Glide.with(ctx)
                            .load(finalUrl)
                            .placeholder(R.drawable.placeholder)
                            .error(R.drawable.placeholder)
                            .centerCrop()
                            .into(imageBackdrop)
                    } else {
                        imageBackdrop.setImageResource(R.drawable.placeholder)
                    }
                }
            }
        }
        // Title, text and click handlers are set right away in both branches; only the image can
        // arrive later.
        textTitle.text = item.title ?: ""
        textOverview.text = item.overview ?: ""

        val open = { onCardClick(item) }
        heroRoot.setOnClickListener { open() }
        btnAssistir?.setOnClickListener { open() }
    }

    /**
     * Returns null, and so no row, when there is no context, when the repository throws or when it
     * has nothing saved. The caller then leaves the row out.
     */
    private fun buildContinueWatchingRow(): TvRow? {
        val ctx = context ?: return null
        val list = try { ContinueWatchingRepo.Instance.list3(ctx) } catch (e: Exception) { emptyList() }
        if (list.isEmpty()) return null
        val items = list.map { b -> buildContinueWatchingCard(b) }
        return TvRow("Continuar assistindo", items)
    }

    private fun buildContinueWatchingCard(b: Item): TvCard {
        val title = b.title ?: ""
        // Only the type "episode" gets season and episode numbers. For example, season 2 episode 5
        // gives "T2 • E5", while a missing or zero number gives "Episódio". Every other type is
        // labelled "Filme".
        val subtitle = if (b.type == "episode") {
            val s = b.season ?: 0
            val e = b.episode ?: 0
            if (s > 0 && e > 0) "T" + s + " • E" + e else "Episódio"
        } else "Filme"
        val raw = b.posterPath
        // Absolute http(s) posters are kept, paths starting with "/" get the TMDB w342 prefix, and
        // anything else leaves the card without an image.
        val imageUrl = if (!raw.isNullOrBlank() && (raw.startsWith("http://") || raw.startsWith("https://"))) {
            raw
        } else if (!raw.isNullOrBlank() && raw.startsWith("/")) {
            "https://image.tmdb.org/t/p/w342$raw"
        } else {
            null
        }
        // Monta ContentItem minimal para reutilizar fluxo de abertura
        val item = ContentItem(
            b.itemId,
            b.tmdbId ?: 0,
            b.title ?: "",
            "",
            raw ?: "",
            "",
            if (b.type == "episode") "series" else "movie",
            b.baseViewingLink ?: b.videoUrl,
            0,
            "",
            false,
            false
        )
        // Unlike the other cards, this click goes to onContinueWatchingClick with the saved entry,
        // so playback resumes instead of opening the details screen.
        return TvCard(title, subtitle, imageUrl, item) { onContinueWatchingClick(b) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_tv_rows, container, false)
    }

    override fun onResume() {
        super.onResume()

        val now = System.currentTimeMillis()
        val tenMinutesMs = 10 * 60 * 1000L

        // Reloads only when more than ten minutes have passed since the last applied list, so
        // going back and forth between screens does not refetch every time.
        if (now - lastLoadTimeMillis > tenMinutesMs) {
            loadRows()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rowsRecycler = view.findViewById(R.id.rowsRecycler)
        rowsRecycler.layoutManager = LinearLayoutManager(requireContext())
        // An empty adapter is installed at once so the list exists before any data arrives;
        // updateRowsWithContents later swaps its rows in place.
        rowsRecycler.adapter = TvRowsAdapter(emptyList()) { item -> onCardClick(item) }
        loadRows()
    }

    /**
     * Samples at most about 200 items to keep the signature cheap on large catalogues. With 450
     * items the step is 450/200 = 2, so indices 0, 2, …, 448 are hashed. With 150 items the step
     * is clamped up to 1 and every item is hashed. The size and the largest addedAt seen are also
     * part of the string, so growth or a newer item changes the signature.
     */
    private fun buildSignature(list: List<ContentItem>): String {
        if (list.isEmpty()) return "empty"
        val size = list.size
        val step = (size / 200).let { if (it < 1) 1 else it }
        var max = ""
        var hash = 17
        var i = 0
        while (i < size) {
            val c = list[i]
            hash = hash * 31 + (c.id.hashCode())
            hash = hash * 31 + (c.addedAt.hashCode())
            // addedAt is compared as a string, so "newest" here means the greatest value in
            // lexicographic order, as it also does in the sorts below.
            if (c.addedAt > max) max = c.addedAt
            i += step
        }
        return "v2|size=" + size + "|max=" + max + "|h=" + hash
    }

    private fun buildStaticRowsFrom(list: List<ContentItem>): List<TvRow> {
        // The type test ignores case and keeps only "movie", "series", "tv" and "episode". The row
        // holds at most the 20 entries with the greatest addedAt.
        val filtered = list.filter {
            val t = it.type?.lowercase()
            t == "movie" || t == "series" || t == "tv" || t == "episode"
        }
        val topRecent = filtered.sortedByDescending { it.addedAt }.take(20)
        val recentCards = topRecent.map { buildStaticCard(it) }
        // When no item passes the filter, the list comes back empty rather than holding an empty
        // row.
        return ArrayList<TvRow>().apply { if (recentCards.isNotEmpty()) add(TvRow("Adicionados recentemente", recentCards)) }
    }

    private fun buildStaticCard(item: ContentItem): TvCard {
        val title = item.title ?: ""
        val subtitleParts = listOf(item.genres?.firstOrNull(), item.type?.takeIf { it.isNotBlank() })
        // The subtitle is the first genre when there is one, otherwise the non-blank type,
        // otherwise an empty string.
        val subtitle = subtitleParts.firstNotNullOfOrNull { it } ?: ""
        val imageUrl = resolveImageUrl(item)
        return TvCard(title, subtitle, imageUrl, item)
    }

    private fun resolveImageUrl(item: ContentItem): String? {
        // Prefers the poster and falls back to the backdrop, treating blank strings as missing.
        // Absolute URLs pass through; relative paths get the w342 size prefix.
        val raw = item.posterPath?.takeIf { it.isNotBlank() } ?: item.backdropPath?.takeIf { it.isNotBlank() }
        return when {
            raw == null -> null
            raw.startsWith("http") -> raw
            else -> "https://image.tmdb.org/t/p/w342$raw"
        }
    }

    /**
     * Runs on the UI thread from updateRowsWithContents and returns at once. The two fetches run
     * on their own threads, and their callbacks hop back to the UI thread through
     * buildTrendingRowsAndUpdate1 and buildTrendingRowsAndUpdate2. The movie and series rows may
     * arrive in either order.
     */
    private fun buildTrendingRowsAndUpdate(list: List<ContentItem>) {
        // The current year is read once and shared by both fetches, for the same-year fallback in
        // buildRowItems.
        val year = Calendar.getInstance().get(Calendar.YEAR)
        val filtered = list.filter {
            val t = it.type?.lowercase()
            t == "movie" || t == "series" || t == "tv" || t == "episode"
        }
        // Buscar filmes em alta
        val onMovieIds: (List<Int>?) -> Unit = { tmdbMovieIds ->
            buildTrendingRowsAndUpdate1(filtered, tmdbMovieIds, year)
        }
        Thread {
            TmdbApi.fetchTrendingIds(
                "https://api.themoviedb.org/3/trending/movie/week?api_key=YOUR_TMDB_API_KEY&language=pt-BR",
                onMovieIds
            )
        }.start()
        // Buscar séries em alta
        val onSeriesIds: (List<Int>?) -> Unit = { tmdbSeriesIds ->
            buildTrendingRowsAndUpdate2(filtered, tmdbSeriesIds, year)
        }
        Thread {
            TmdbApi.fetchTrendingIds(
                "https://api.themoviedb.org/3/trending/tv/week?api_key=YOUR_TMDB_API_KEY&language=pt-BR",
                onSeriesIds
            )
        }.start()
    }

    private fun buildTrendingRowsAndUpdate1(list: List<ContentItem>, tmdbMovieIds: List<Int>?, year: Int) {
        // Nothing is built when the fragment has lost its activity by the time the ids arrive.
        activity?.runOnUiThread { buildMovieRows(list, tmdbMovieIds, year) }
    }

    private fun buildTrendingRowsAndUpdate2(list: List<ContentItem>, tmdbSeriesIds: List<Int>?, year: Int) {
        activity?.runOnUiThread { buildSeriesRows(list, tmdbSeriesIds, year) }
    }

    // Monta a linha de filmes em alta
    private fun buildMovieRows(list: List<ContentItem>, tmdbIds: List<Int>?, year: Int) {
        // This check is an exact, case-sensitive match on "movie", while the series check below
        // ignores case.
        val filteredMovies = list.filter { it.type == "movie" }
        val tv1 = buildRowItems(filteredMovies, tmdbIds, year)
        updateRowsWithTrendingMovies(tv1)
    }

    // Monta a linha de séries em alta
    private fun buildSeriesRows(list: List<ContentItem>, tmdbIds: List<Int>?, year: Int) {
        val filteredSeries = list.filter { it.type.equals("tv", ignoreCase = true) || it.type.equals("series", ignoreCase = true) }
        val tv2 = buildRowItems(filteredSeries, tmdbIds, year)
        updateRowsWithTrendingSeries(tv2)
    }

    /**
     * Returns at most 12 items. Without trending ids it simply takes the 12 newest. Otherwise
     * items whose tmdbId is trending come first, in trending order: with ids [5, 9, 3] and local
     * items having ids 3 and 9, those two come out as 9 then 3. The rest are then filled with this
     * year's items, newest first, and finally with other years until 12 is reached.
     */
    private fun buildRowItems(
        items: List<ContentItem>,
        tmdbIds: List<Int>?,
        year: Int
    ): List<ContentItem> {
        if (tmdbIds.isNullOrEmpty()) {
            return items.sortedByDescending { it.addedAt }.take(12)
        }

        // Preserva a ordem de tmdbIds na classificação
        val tv2: List<ContentItem> =
            items.filter { it.tmdbId in tmdbIds }
                .sortedBy { tmdbIds.indexOf(it.tmdbId) }

        if (tv2.size >= 12) return tv2.take(12)

        val rest = items.filter { !tmdbIds.contains(it.tmdbId) }
        // Ano is parsed as an integer; values that don't parse never count as this year and end up
        // in the other-years group.
        val sameYear = rest.filter { it.Ano?.toIntOrNull() == year }.sortedByDescending { it.addedAt }
        val combined = ArrayList<ContentItem>()
        combined.addAll(tv2)
        combined.addAll(sameYear)
        if (combined.size < 12) {
            val otherYears = rest.filter { it.Ano?.toIntOrNull() != year }.sortedByDescending { it.addedAt }
            combined.addAll(otherYears.take(12 - combined.size))
        }
        return combined.take(12)
    }

    /**
     * Starts two independent requests, and their callbacks may arrive in either order. The cached
     * list is always applied. The refresh result is applied only when it is non-null and its
     * signature differs from the last applied one.
     */
    private fun loadRows() {
        val ctx = context ?: return
        val perfStart = System.currentTimeMillis()
        Log.d(perfTag, "loadRows() started at=" + perfStart)
        val t1 = System.currentTimeMillis()
        VodRepository.getContents(ctx) { list ->
            val t2 = System.currentTimeMillis()
            Log.d(perfTag, "getContents() callback after " + (t2 - t1) + "ms, items=" + (list?.size ?: 0) + " (source: memory/disk or network if no cache)")
            updateRowsWithContents(list ?: emptyList(), isFromNetwork = false)
        }

        val t3 = System.currentTimeMillis()
        VodRepository.refreshContentsIfExpired(ctx) { items ->
            val t4 = System.currentTimeMillis()
            Log.d(perfTag, "refreshCache() callback after " + (t4 - t3) + "ms, items=" + (items?.size ?: 0) + " (source: forced network refresh)")
            if (items != null) {
                updateRowsWithContents(items, isFromNetwork = true)
            } else {
                Log.d(perfTag, "refreshCache() returned null items - keeping existing rows")
            }
            Log.d(perfTag, "loadRows() total async sequence finished (callbacks reached)")
        }
    }

    /**
     * Only the type "movie", in any case, opens the movie screen. Every other value, including
     * "episode", "tv", blank or null, opens the series screen with content_type "series".
     */
    private fun onCardClick(item: ContentItem) {
        val ctx = requireContext()
        val type = item.type?.lowercase() ?: ""
        if (type == "movie") {
            val intent = Intent(ctx, TvMovieDetailsActivity::class.java).apply {
                putExtra("content_item", item)
                putExtra("content_type", "movie")
            }
            startActivity(intent)
        } else {
            val intent = Intent(ctx, TvSeriesDetailsActivity::class.java).apply {
                putExtra("content_item", item)
                putExtra("content_type", "series")
            }
            startActivity(intent)
        }
    }

    /**
     * Works out a play URL for a saved entry and starts TvPlayerActivity. Entries flagged as
     * isXtreamSaved play their stored URL directly. Others have a content path signed through
     * StreamUrlSigner, with a direct URL as the fallback.
     */
    private fun onContinueWatchingClick(item: Item) {
        val ctx = requireContext()
        val base = item.baseViewingLink ?: ""
        val stored = item.videoUrl

        // Detectar se é Xtream real por baseViewingLink (xtream://) ou URL direta typical
        val isXtreamSaved = base.startsWith("xtream://", ignoreCase = true) || isLikelyXtreamDirectUrl(stored)

        // Montar o path do conteúdo; em caso de erro, usar url armazenada
        val tmdbUrl: String = try {
            // A movie with a positive tmdbId, such as 42, becomes "/movie/42.mp4". Without one,
            // the stored URL without its query string is used, or the whole stored URL if that
            // part is blank.
            if (item.type == "movie") {
                val id = item.tmdbId
                if (id != null && id > 0) {
                    // Com id, monta o path com extensão padrão .mp4
                    "/movie/${id}.mp4"
                } else {
                    // Sem id, usa a URL salva (sem query string) como fallback direto
                    stored.substringBefore('?').ifBlank { stored }
                }
            } else { // episode/series
                val s = item.season ?: 0
                val e = item.episode ?: 0
                // Derivar um seriesTmdbId quando possível
                var seriesId: Int? = null
                try {
                    // Pulls the series id out of a base link containing "/tv/<digits>". With
                    // "/tv/1399", season 1 and episode 2 the path is "/tv/1399/1/2.mp4".
                    val regex = Pattern.compile("/tv/(\\d+)")
                    val m = regex.matcher(base)
                    if (m.find()) {
                        seriesId = m.group(1)?.toIntOrNull()
                    }
                } catch (_: Throwable) { }
                if (seriesId != null && s > 0 && e > 0) {
                    "/tv/${seriesId}/${s}/${e}.mp4"
                } else {
                    // Without a series id or with season or episode at 0, the path comes from
                    // StreamUrls.episodePath; a null or blank result falls back to the stored URL.
                    StreamUrls.episodePath(s, e, item.baseViewingLink)?.takeIf { it.isNotBlank() } ?: stored
                }
            }
        } catch (_: Throwable) { stored }

        val intent = Intent(ctx, TvPlayerActivity::class.java)

        // Se detectarmos Xtream salvo, usar a url direta sem validar
        if (isXtreamSaved) {
            // The query string is cut off, and the whole stored URL is kept only when nothing is
            // left before the "?".
            val playUrlDirect = stored.substringBefore('?').ifBlank { stored }
            intent.putExtra("play_url", playUrlDirect)
            fillIntentExtras(item, intent)
            startActivity(intent)
            return
        }

        // Caso contrário, assinar o path no provedor; em erro, usar a URL direta
        val svc = StreamUrlSigner.getInstance(ctx)
        // The first callback takes no result and is the error path: it plays the direct URL for
        // the path, or item.videoUrl if that throws. Both paths post to the UI thread because
        // they start an activity. Nothing starts if the fragment has no activity by then.
        svc.getSignedDownloadUrl(tmdbUrl, {
            activity?.runOnUiThread {
                val playUrl = try {
                    StreamUrls.generate(tmdbUrl)
                } catch (e: Throwable) {
                    item.videoUrl
                }
                intent.putExtra("play_url", playUrl)
                fillIntentExtras(item, intent)
                startActivity(intent)
            }
        }, { signed ->
            activity?.runOnUiThread {
                intent.putExtra("play_url", signed)
                fillIntentExtras(item, intent)
                startActivity(intent)
            }
        })
    }

    /**
     * Any type other than "movie" is sent as "episode". Movies carry their name under "title" and
     * episodes under "seriesTitle", plus season and episode numbers that default to 0.
     */
    private fun fillIntentExtras(item: Item, intent: Intent) {
        if (item.type == "movie") {
            intent.putExtra("content_type", "movie")
            intent.putExtra("tmdbId", item.tmdbId ?: 0)
            intent.putExtra("title", item.title)
            intent.putExtra("posterPath", item.posterPath)
            intent.putExtra("baseViewingLink", item.baseViewingLink)
        } else {
            intent.putExtra("content_type", "episode")
            intent.putExtra("tmdbId", item.tmdbId ?: 0)
            intent.putExtra("seriesTitle", item.title)
            intent.putExtra("posterPath", item.posterPath)
            intent.putExtra("season", item.season ?: 0)
            intent.putExtra("episode", item.episode ?: 0)
            intent.putExtra("baseViewingLink", item.baseViewingLink)
        }
    }

    /**
     * Called from repository callbacks, so the signature and load time are updated on the calling
     * thread and all view work is posted to the UI thread. Cached results always apply; they also
     * set the signature, so an identical network result that follows is skipped.
     */
    private fun updateRowsWithContents(list: List<ContentItem>, isFromNetwork: Boolean) {
        val signature = buildSignature(list)
        if (isFromNetwork && signature == lastContentsSignature) {
            Log.d(perfTag, "updateRowsWithContents(skipIfSame=true) ignored because signature is unchanged. size=" + list.size)
            return
        }
        lastContentsSignature = signature
        lastLoadTimeMillis = System.currentTimeMillis()
        // Without an activity nothing is shown, but the signature and load time above are already
        // recorded.
        val active = getActivity() ?: return
        active.runOnUiThread {
            val t1 = System.currentTimeMillis()
            Log.d(perfTag, "updateRowsWithContents() applying UI with " + list.size + " items")
            val heroItem = list.maxByOrNull { it.addedAt }
            if (heroItem != null) bindHeroBanner(heroItem)
            // The rebuilt list holds only the continue-watching and recently-added rows. Any
            // trending rows disappear until the fetches started below put them back.
            val rows = ArrayList<TvRow>(buildStaticRowsFrom(list))
            val continueRow = buildContinueWatchingRow()
            if (continueRow != null && continueRow.items.isNotEmpty()) {
                // Continue-watching always goes first, above the recently-added row.
                rows.add(0, continueRow)
            }
            val tvRows = rows.toList()
            val recycler = rowsRecycler
            val existingAdapter = recycler.adapter as? TvRowsAdapter
            if (existingAdapter == null) {
                recycler.adapter = TvRowsAdapter(tvRows) { item -> onCardClick(item) }
            } else {
                existingAdapter.updateRows(tvRows)
            }
            // Focus is requested on a later frame so the rows have been laid out and the first
            // card exists.
            recycler.post { focusRows() }
            val t2 = System.currentTimeMillis()
            Log.d(perfTag, "updateRowsWithContents() UI work finished in " + (t2 - t1) + "ms, rows=" + tvRows.size)
            // Every applied list triggers a new pair of trending fetches.
            buildTrendingRowsAndUpdate(list)
        }
    }

    /**
     * Focuses the first card of the first row. It does nothing if either the row or the card has
     * not been laid out yet.
     */
    private fun focusRows() {
        val lm = rowsRecycler.layoutManager ?: return
        val rowView = lm.findViewByPosition(0) ?: return
        val rowRecycler = rowView.findViewById<RecyclerView>(R.id.rowRecycler)
        val firstCard = rowRecycler?.layoutManager?.findViewByPosition(0)
        firstCard?.requestFocus()
    }

    /**
     * Reads the adapter's current rows, so rows added by the series callback in the meantime are
     * kept. Any earlier "Filmes em alta" or "Filmes em destaque" row is removed, so repeated loads
     * leave a single movie row.
     */
    private fun updateRowsWithTrendingMovies(trending: List<ContentItem>) {
        val cards = trending.map { cardOf(it) }
        val adapter = rowsRecycler.adapter as? TvRowsAdapter ?: return
        val row = TvRow("Filmes em alta", cards)
        val updatedRows = ArrayList(adapter.rows)
        // Remover se já existirem para evitar duplicação
        updatedRows.removeAll {
            it.title.equals("Filmes em destaque", ignoreCase = true) || it.title.equals("Filmes em alta", ignoreCase = true)
        }
        // Inserir logo após a linha 'Adicionados recentemente' se existir, senão após 'Continuar assistindo', senão no fim
        val idx = updatedRows.indexOfFirst { it.title.equals("Adicionados recentemente", ignoreCase = true) }
        val idx2 = updatedRows.indexOfFirst { it.title.equals("Continuar assistindo", ignoreCase = true) }
        // With rows [Continuar assistindo, Adicionados recentemente] the recent row is at 1, so
        // the movie row goes to 2. It therefore lands above a series row that arrived first, since
        // that one is appended at the end.
        val insertPos = if (idx >= 0) kotlin.math.min(idx + 1, updatedRows.size) else if (idx2 >= 0) kotlin.math.min(idx2 + 1, updatedRows.size) else updatedRows.size
        updatedRows.add(insertPos, row)
        adapter.updateRows(updatedRows)
    }

    private fun updateRowsWithTrendingSeries(trending: List<ContentItem>) {
        val cards = trending.map { cardOf(it) }
        val adapter = rowsRecycler.adapter as? TvRowsAdapter ?: return
        val row = TvRow("Séries em alta", cards)
        val updatedRows = ArrayList(adapter.rows)
        // Remover se já existirem para evitar duplicação
        updatedRows.removeAll {
            it.title.equals("Séries em destaque", ignoreCase = true) || it.title.equals("Séries em alta", ignoreCase = true)
        }
        // The series row is always appended at the end, after dropping any earlier series row with
        // either title.
        updatedRows.add(row)
        adapter.updateRows(updatedRows)
    }

    private fun cardOf(item: ContentItem): TvCard {
        val title = item.title ?: ""
        val subtitleParts = listOf(item.genres?.firstOrNull(), item.type?.takeIf { it.isNotBlank() })
        val subtitle = subtitleParts.firstNotNullOfOrNull { it } ?: ""
        val imageUrl = resolveImageUrl(item)
        return TvCard(title, subtitle, imageUrl, item)
    }

    // Back handler: if there's scroll, go to top; else let the caller handle it
    override fun onBackPressed(): Boolean {
        // The isInitialized check covers a back press before onViewCreated has set the list. The
        // press is consumed only when the list is scrolled away from the top.
        val canScrollUp = ::rowsRecycler.isInitialized && rowsRecycler.canScrollVertically(-1)
        return if (canScrollUp) {
            rowsRecycler.scrollToPosition(0)
            rowsRecycler.post { focusRows() }
            true
        } else {
            false
        }
    }

    companion object {
        // Static entry points of the merged lambda classes (TvRowsTask, TvRowsUpdateTask,
        // RowsIdCallback, RowsCallback, RowItemCallback, RowItemClickListener, RowIntentTask,
        // FragmentValueSupplier, MultiTaskRunnable, MultiActionFunction).

        @JvmStatic
        fun focusRowsAfterUpdate(fragment: TvRowsFragment) = fragment.focusRows()

        @JvmStatic
        fun focusFirstRow(fragment: TvRowsFragment) = fragment.focusRows()

        @JvmStatic
        fun buildTrendingMovieRows(list: List<ContentItem>, tmdbIds: List<Int>?, fragment: TvRowsFragment, year: Int) =
            fragment.buildMovieRows(list, tmdbIds, year)

        @JvmStatic
        fun buildTrendingSeriesRows(list: List<ContentItem>, tmdbIds: List<Int>?, fragment: TvRowsFragment, year: Int) =
            fragment.buildSeriesRows(list, tmdbIds, year)

        @JvmStatic
        fun onMovieRowsReady(fragment: TvRowsFragment, list: ArrayList<ContentItem>, year: Int, tmdbIds: List<Int>?): Any {
            fragment.buildTrendingRowsAndUpdate1(list, tmdbIds, year)
            return Unit
        }

        @JvmStatic
        fun onSeriesRowsReady(fragment: TvRowsFragment, list: ArrayList<ContentItem>, year: Int, tmdbIds: List<Int>?): Any {
            fragment.buildTrendingRowsAndUpdate2(list, tmdbIds, year)
            return Unit
        }

        @JvmStatic
        fun onContentsLoaded(fragment: TvRowsFragment, startedAt: Long, list: List<ContentItem>?): Any {
            fragment.updateRowsWithContents(list ?: emptyList(), isFromNetwork = false)
            return Unit
        }

        @JvmStatic
        fun onRefreshCacheResult(fragment: TvRowsFragment, startedAt: Long, list: List<ContentItem>?): Any {
            if (list != null) fragment.updateRowsWithContents(list, isFromNetwork = true)
            return Unit
        }

        @JvmStatic
        fun applyRowsWithContents(fragment: TvRowsFragment, list: List<ContentItem>) =
            fragment.updateRowsWithContents(list, isFromNetwork = false)

        @JvmStatic
        fun onRowCardClick(fragment: TvRowsFragment, item: ContentItem): Any {
            fragment.onCardClick(item)
            return Unit
        }

        @JvmStatic
        fun onViewCreatedCardClick(fragment: TvRowsFragment, item: ContentItem): Any {
            fragment.onCardClick(item)
            return Unit
        }

        @JvmStatic
        fun onHeroCardClick(fragment: TvRowsFragment, item: ContentItem, view: View) = fragment.onCardClick(item)

        @JvmStatic
        fun onHeroButtonClick(fragment: TvRowsFragment, item: ContentItem, view: View) = fragment.onCardClick(item)

        @JvmStatic
        fun onContinueWatchingItemClick(fragment: TvRowsFragment, item: Item): Any {
            fragment.onContinueWatchingClick(item)
            return Unit
        }

        /** Signed URL ready: play it. */
        @JvmStatic
        fun putPlayUrlAndStart(intent: Intent, url: String, fragment: TvRowsFragment, item: Item) {
            intent.putExtra("play_url", url)
            fragment.fillIntentExtras(item, intent)
            fragment.startActivity(intent)
        }

        /** Signing failed: play the direct URL of the path, or the stored URL. */
        @JvmStatic
        fun resolvePlayUrlAndStart(intent: Intent, path: String, fragment: TvRowsFragment, item: Item) {
            // Tries the direct URL for the path and falls back to the entry's stored videoUrl if
            // generation throws.
            val playUrl = try {
                StreamUrls.generate(path)
            } catch (e: Throwable) {
                item.videoUrl
            }
            putPlayUrlAndStart(intent, playUrl, fragment, item)
        }

        @JvmStatic
        fun startContinueWatchingPlayback(intent: Intent, url: String, fragment: TvRowsFragment, item: Item): Any {
            // Posts a RowIntentTask built from these arguments to the UI thread. Nothing is posted
            // when the fragment has no activity.
            fragment.activity?.runOnUiThread(RowIntentTask(intent, url, fragment, item))
            return Unit
        }
    }

    private fun isLikelyXtreamDirectUrl(url: String?): Boolean {
        val trimmed = url?.trim() ?: ""
        if (trimmed.isBlank()) return false
        val u = trimmed.substringBefore('?')
        // padrões comuns: http(s)://host/movie/X/Y/ID.ext ou http(s)://host/series/X/Y/ID.ext
        try {
            val flags = Pattern.CASE_INSENSITIVE or Pattern.UNICODE_CASE
            val moviePattern = Pattern.compile("https?://.+/movie/[^/]+/[^/]+/\\d+\\.[a-z0-9]+$", flags)
            if (moviePattern.matcher(u).matches()) return true
            val seriesPattern = Pattern.compile("https?://.+/series/[^/]+/[^/]+/\\d+\\.[a-z0-9]+$", flags)
            return seriesPattern.matcher(u).matches()
        } catch (_: Throwable) { }
        return false
    }

}
