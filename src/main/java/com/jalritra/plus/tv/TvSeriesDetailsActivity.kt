package com.jalritra.plus.tv

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.genres.TmdbApi
import com.bumptech.glide.Glide
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.jalritra.app.R
import com.jalritra.plus.model.ContentItem
import com.jalritra.plus.repository.VodSourceConfig
import com.jalritra.plus.repository.XtreamVodSource
import org.json.JSONObject

/**
 * Series details for TV: poster, synopsis, favourite toggle, season chips and the episodes of
 * the chosen season. Xtream series ("xtream://series/<id>") read seasons and episodes from the
 * Xtream server; other series read them from TMDB. Extras: "content_item", "content_type".
 */
class TvSeriesDetailsActivity : AppCompatActivity() {

    lateinit var item: ContentItem
    lateinit var seasonChips: ChipGroup
    lateinit var episodesRecycler: RecyclerView
    lateinit var adapter: EpisodesTvAdapter
    lateinit var btnFavorite: AppCompatImageButton
    var isXtream = false
    var selectedSeason = 1
    var seriesInfo: XtreamVodSource.SeriesInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without a ContentItem extra the activity closes before any layout is set.
        val given = intent.getSerializableExtra("content_item") as? ContentItem
        if (given == null) {
            finish()
            return
        }
        item = given
        setContentView(R.layout.tv_activity_series_details)
        val imagePoster = findViewById<ImageView>(R.id.imagePoster)
        val textTitle = findViewById<TextView>(R.id.textTitle)
        val textOverview = findViewById<TextView>(R.id.textOverview)
        seasonChips = findViewById(R.id.seasonChips)
        episodesRecycler = findViewById(R.id.episodesRecycler)
        btnFavorite = findViewById(R.id.btnFavorite)

        isXtream = item.viewingLink.startsWith("xtream://", ignoreCase = true)
        textTitle.text = item.title
        textOverview.text = item.overview
        val poster = item.posterPath.trim()
        // The literal text "null" is treated like an empty path.
        if (poster.isNotEmpty() && poster != "null") {
            loadPosterImage(imagePoster, poster)
        } else if (item.tmdbId > 0 && !isXtream) {
            // A TMDB poster lookup is tried only for non-Xtream items with a positive tmdbId.
            TmdbApi.fetchPosterPath(item.tmdbId, "tv") { p -> TvPosterHandler(imagePoster, 1).invoke(p) }
        } else {
            imagePoster.setImageResource(R.drawable.placeholder)
        }

        // The adapter starts empty and is filled when a season is selected.
        adapter = EpisodesTvAdapter(emptyList()) { ep -> onEpisodeSelected(this, seasonChips, item, isXtream, ep) }
        episodesRecycler.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        episodesRecycler.adapter = adapter

        btnFavorite.setOnClickListener(TvDetailsClickListener(item, btnFavorite, false, this, 1))
        // Shows the cached favourite state at once; the refresh callback then updates it.
        applyFavoriteState(TvFavoritesUtil.isFavoriteCached(this, item.tmdbId, item.type), btnFavorite)
        TvFavoritesUtil.refreshFavoriteState(this, item.tmdbId, item.type) { fav ->
            SeriesDetailsFavoriteCallback(this, btnFavorite, 0).invoke(fav)
        }

        if (isXtream) {
            val src = VodSourceConfig.read(this)
            val loader = TvDetailsLoader(this, textTitle, item, textOverview, imagePoster, seasonChips, adapter)
            XtreamVodSource.fetchSeriesInfo(
                src.xtreamHost.orEmpty(), src.xtreamUser.orEmpty(), src.xtreamPass.orEmpty(),
                item.viewingLink.substringAfterLast('/'),
                { info -> runOnUiThread { loader.invoke(info) } },
                { _ -> runOnUiThread { Toast.makeText(this, "Não foi possível carregar os episódios", Toast.LENGTH_SHORT).show() } }
            )
        } else {
            loadTmdbSeasons()
        }
    }

    /** TMDB: the season count comes from the series details; one season when it can't be read. */
    private fun loadTmdbSeasons() {
        val id = item.tmdbId
        // The network read runs off the main thread; the chips are built back on the UI thread.
        Thread {
            val count = try {
                // Cached for 6 h, which is 21600000 ms.
                val body = TmdbApi.fetchCached(6 * 60 * 60 * 1000L, "https://api.themoviedb.org/3/tv/$id?api_key=YOUR_TMDB_API_KEY&language=pt-BR")
                // A missing body, a missing field or a value below 1 all give a single season.
                if (body == null) 1 else JSONObject(body).optInt("number_of_seasons", 1).coerceAtLeast(1)
            } catch (_: Throwable) { 1 }
            // Skipped if the activity was destroyed while the request ran.
            runOnUiThread { if (!isDestroyed) refreshSeasonChips(this, count, seasonChips, adapter) }
        }.start()
    }

    companion object {

        @JvmStatic
        fun onSeriesInfoLoaded(
            activity: TvSeriesDetailsActivity, title: TextView, item: ContentItem, overview: TextView, poster: ImageView,
            chips: ChipGroup, adapter: EpisodesTvAdapter, info: XtreamVodSource.SeriesInfo
        ): Any {
            if (activity.isDestroyed) return Unit
            activity.seriesInfo = info
            bindSeriesInfo(title, info, item, overview, poster)
            // Season keys are sorted, so the first chip, which is auto-selected, is the lowest
            // season.
            bindSeasonChips(activity, ArrayList(info.episodesBySeason.keys.sorted()), chips, info, adapter)
            return Unit
        }

        @JvmStatic
        fun bindSeriesInfo(title: TextView, info: XtreamVodSource.SeriesInfo, item: ContentItem, overview: TextView, poster: ImageView) {
            // Values already on the item take precedence; server info only fills blanks.
            title.text = item.title.ifBlank { info.title.orEmpty() }
            if (item.overview.isBlank()) overview.text = info.plot.orEmpty()
            val url = info.posterUrl ?: info.backdropUrl
            if (item.posterPath.isBlank() && !url.isNullOrBlank()) loadPosterImage(poster, url)
        }

        private fun seasonChip(activity: TvSeriesDetailsActivity, season: Int): Chip =
            Chip(activity).apply {
                text = "Temporada $season"
                // The tag carries the season number that onSeasonChipSelected reads back.
                tag = season
                isCheckable = true
                isFocusable = true
            }

        @JvmStatic
        fun bindSeasonChips(activity: TvSeriesDetailsActivity, seasons: ArrayList<*>, chips: ChipGroup, info: XtreamVodSource.SeriesInfo, adapter: EpisodesTvAdapter) {
            chips.removeAllViews()
            chips.isSingleSelection = true
            var first: Chip? = null
            for (s in seasons) {
                val chip = seasonChip(activity, s as Int)
                chip.setOnClickListener { v -> onSeasonChipSelected(chip, info, adapter, activity, v) }
                chips.addView(chip)
                if (first == null) first = chip
            }
            // Selects the first season at once; with no seasons the chip group and the list stay
            // empty.
            first?.let { onSeasonChipSelected(it, info, adapter, activity, it) }
        }

        @JvmStatic
        fun onSeasonChipSelected(chip: Chip, info: XtreamVodSource.SeriesInfo, adapter: EpisodesTvAdapter, activity: TvSeriesDetailsActivity, view: View) {
            chip.isChecked = true
            val season = chip.tag as Int
            // Episodes are ordered by number whatever order the server returned.
            val episodes = info.episodesBySeason[season].orEmpty().sortedBy { it.episode }
                .map { TvEpisode(it.episode, it.title, it.plot, it.stillUrl) }
            buildEpisodeList(activity, season, adapter, episodes)
        }

        /** TMDB path: chips 1..count; a chip loads its season's episodes from TMDB. */
        @JvmStatic
        fun refreshSeasonChips(activity: TvSeriesDetailsActivity, count: Int, chips: ChipGroup, adapter: EpisodesTvAdapter) {
            chips.removeAllViews()
            chips.isSingleSelection = true
            for (s in 1..count) {
                val chip = seasonChip(activity, s)
                chip.setOnClickListener {
                    chip.isChecked = true
                    TmdbApi.fetchSeasonEpisodes(activity.item.tmdbId, s) { list ->
                        val episodes = list.map { TvEpisode(it.episodeNumber, it.name, it.overview, it.stillPath) }
                        // A reply for a chip that is no longer checked is dropped, so slow
                        // responses cannot overwrite the newer season's list.
                        activity.runOnUiThread { if (chip.isChecked) buildEpisodeList(activity, s, adapter, episodes) }
                    }
                }
                chips.addView(chip)
            }
            (chips.getChildAt(0) as? Chip)?.performClick()
        }

        @JvmStatic
        fun buildEpisodeList(activity: TvSeriesDetailsActivity, season: Int, adapter: EpisodesTvAdapter, episodes: List<TvEpisode>) {
            // The season is recorded here, together with the list, so onEpisodeSelected always
            // pairs an episode with the season actually shown.
            activity.selectedSeason = season
            adapter.submit(episodes)
            activity.episodesRecycler.scrollToPosition(0)
        }

        @JvmStatic
        fun onEpisodeSelected(activity: TvSeriesDetailsActivity, chips: ChipGroup, item: ContentItem, isXtream: Boolean, ep: TvEpisode): Any {
            val season = activity.selectedSeason
            val intent = Intent(activity, TvPlayerActivity::class.java).apply {
                putExtra("content_type", "episode")
                putExtra("tmdbId", item.tmdbId)
                putExtra("seriesTitle", item.title)
                putExtra("title", item.title)
                putExtra("posterPath", item.posterPath)
                putExtra("season", season)
                putExtra("episode", ep.number)
                putExtra("baseViewingLink", item.viewingLink)
                putExtra("is_premium", item.isPremium)
            }
            if (isXtream) {
                val src = VodSourceConfig.read(activity)
                // An episode that is missing from the loaded series info is ignored, and no player
                // is started.
                val found = activity.seriesInfo?.episodesBySeason?.get(season)?.firstOrNull { it.episode == ep.number } ?: return Unit
                val ext = found.containerExtension.orEmpty().trim().ifBlank { "mp4" }
                val host = VodSourceConfig.normalizeHost(src.xtreamHost.orEmpty())
                // Same URL form as the player's next-episode lookup; series_id lets the player
                // search for the following episode.
                intent.putExtra("play_url", "$host/series/${src.xtreamUser.orEmpty().trim()}/${src.xtreamPass.orEmpty().trim()}/${found.id}.$ext")
                intent.putExtra("series_id", item.viewingLink.substringAfterLast('/'))
            } else {
                // Example: tmdbId 1399, season 2, episode 3 gives "/tv/1399/2/3.mp4"; the leading
                // "/" makes the player sign it.
                intent.putExtra("play_url", "/tv/${item.tmdbId}/$season/${ep.number}.mp4")
            }
            activity.startActivity(intent)
            return Unit
        }

        @JvmStatic
        fun applyFavoriteState(isFavorite: Boolean, button: AppCompatImageButton) {
            TvMovieDetailsActivity.setFavoriteIcon(isFavorite, button)
        }

        @JvmStatic
        fun loadPosterImage(view: ImageView, path: String) {
            // Relative TMDB paths get the w500 image base; full http(s) URLs are used as given.
            val url = if (path.startsWith("http")) path else "https://image.tmdb.org/t/p/w500$path"
            Glide.with(view).load(url).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(view)
        }

        @JvmStatic
        fun loadPosterIfPresent(view: ImageView, path: String?): Any {
            if (!path.isNullOrBlank()) view.post(ImageLoadTask(view, path, 3))
            return Unit
        }

        @JvmStatic
        fun focusFirstEpisode(activity: TvSeriesDetailsActivity) {
            // Does nothing if the first episode view has not been laid out yet.
            activity.episodesRecycler.layoutManager?.findViewByPosition(0)?.requestFocus()
        }

        @JvmStatic
        fun focusEpisodeRow(activity: TvSeriesDetailsActivity) {
            activity.episodesRecycler.requestFocus()
        }

        @JvmStatic
        fun onFavoriteClick(item: ContentItem, button: AppCompatImageButton, busy: Boolean, activity: TvSeriesDetailsActivity, view: View) {
            // While busy is true the click is ignored.
            if (busy) return
            // Kept disabled until showFavoriteResult runs, which blocks repeated toggles.
            button.isEnabled = false
            TvFavoritesUtil.ensureItemData(activity, item) { full -> SeriesDetailsFavoriteCallback(activity, button, 1).invoke(full) }
        }

        @JvmStatic
        fun toggleFavoriteAction(activity: TvSeriesDetailsActivity, button: AppCompatImageButton, item: ContentItem): Any {
            TvFavoritesUtil.toggleFavorite(activity, item) { success, isFavorite ->
                TvDetailsBoolFunction(activity, button, 1).invoke(success, isFavorite)
            }
            return Unit
        }

        @JvmStatic
        fun handleFavoriteResult(button: AppCompatImageButton, success: Boolean, activity: TvSeriesDetailsActivity, isFavorite: Boolean): Any {
            activity.runOnUiThread(TvDetailsTask(button, success, activity, isFavorite, 1))
            return Unit
        }

        @JvmStatic
        fun showFavoriteResult(button: AppCompatImageButton, success: Boolean, activity: TvSeriesDetailsActivity, isFavorite: Boolean) {
            button.isEnabled = true
            // The icon changes only on success; a failure shows a toast and keeps the old icon.
            if (success) applyFavoriteState(isFavorite, button)
            val msg = if (!success) "Não foi possível atualizar os favoritos" else if (isFavorite) "Adicionado aos favoritos" else "Removido dos favoritos"
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
        }

        @JvmStatic
        fun onFavoriteStateChanged(button: AppCompatImageButton, isFavorite: Boolean, activity: TvSeriesDetailsActivity): Any {
            activity.runOnUiThread(TvButtonTask(isFavorite, button, 1))
            return Unit
        }
    }
}
