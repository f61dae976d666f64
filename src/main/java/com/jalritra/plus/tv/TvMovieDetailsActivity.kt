package com.jalritra.plus.tv

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import app.genres.TmdbApi
import com.bumptech.glide.Glide
import com.jalritra.app.R
import com.jalritra.plus.model.ContentItem
import com.jalritra.plus.repository.VodSourceConfig
import com.jalritra.plus.repository.XtreamVodSource

/**
 * Film details for TV: poster, title, year, synopsis, Play and a favourite toggle. Extras:
 * "content_item" (ContentItem) and "content_type" ("movie").
 */
class TvMovieDetailsActivity : AppCompatActivity() {

    lateinit var item: ContentItem
    lateinit var btnPlay: Button
    lateinit var btnFavorite: AppCompatImageButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val given = intent.getSerializableExtra("content_item") as? ContentItem
        if (given == null) {
            finish()
            return
        }
        item = given
        setContentView(R.layout.tv_activity_movie_details)
        val imagePoster = findViewById<ImageView>(R.id.imagePoster)
        val textTitle = findViewById<TextView>(R.id.textTitle)
        val textSubtitle = findViewById<TextView>(R.id.textSubtitle)
        val textOverview = findViewById<TextView>(R.id.textOverview)
        btnPlay = findViewById(R.id.btnPlay)
        btnFavorite = findViewById(R.id.btnFavorite)

        val year = item.Ano?.takeIf { it.isNotBlank() } ?: ""
        val genre = item.genres?.firstOrNull() ?: ""
        applyFallbackText(textTitle, item.title, textSubtitle, listOf(year, genre).filter { it.isNotBlank() }.joinToString(" • "), textOverview, item.overview)

        val poster = item.posterPath.trim()
        when {
            poster.startsWith("http") -> loadPosterImage(imagePoster, poster)
            poster.isNotEmpty() && poster != "null" -> loadTmdbPoster(imagePoster, poster)
            item.tmdbId > 0 -> TmdbApi.fetchPosterPath(item.tmdbId, "movie") { p -> imagePoster.post(ImageLoadTask(imagePoster, p ?: "", 1)) }
            else -> imagePoster.setImageResource(R.drawable.placeholder)
        }

        val isXtream = item.viewingLink.startsWith("xtream://", ignoreCase = true)
        if (isXtream) {
            val src = VodSourceConfig.read(this)
            val vodId = item.viewingLink.substringAfterLast('/')
            XtreamVodSource.fetchVodInfo(
                src.xtreamHost.orEmpty(), src.xtreamUser.orEmpty(), src.xtreamPass.orEmpty(), vodId,
                { info -> runOnUiThread { onVodInfoLoaded(this, textOverview, textSubtitle, imagePoster, info) } },
                { _ -> runOnUiThread { onVodInfoLoaded(this, textOverview, textSubtitle, imagePoster, null) } }
            )
        }

        btnPlay.setOnClickListener(TvClickAction(item, isXtream, this))
        btnFavorite.setOnClickListener(TvDetailsClickListener(item, btnFavorite, false, this, 0))
        setFavoriteIcon(TvFavoritesUtil.isFavoriteCached(this, item.tmdbId, item.type), btnFavorite)
        TvFavoritesUtil.refreshFavoriteState(this, item.tmdbId, item.type) { fav -> TvMovieHandler(this, btnFavorite, 1).invoke(fav) }
        btnPlay.post(ButtonRunnable(btnPlay, 1))
    }

    companion object {

        /** Xtream details fill in what the catalogue left blank. */
        @JvmStatic
        fun onVodInfoLoaded(activity: TvMovieDetailsActivity, overview: TextView, subtitle: TextView, poster: ImageView, info: XtreamVodSource.VodInfo?): Any {
            if (info == null || activity.isDestroyed) return Unit
            if (overview.text.isNullOrBlank()) overview.text = info.plot.orEmpty()
            if (subtitle.text.isNullOrBlank()) subtitle.text = listOfNotNull(info.releaseDate?.take(4), info.rating?.let { "★ %.1f".format(it) }).joinToString(" • ")
            val url = info.posterUrl ?: info.backdropUrl
            if (activity.item.posterPath.isBlank() && !url.isNullOrBlank()) loadPosterImage(poster, url)
            return Unit
        }

        /** Each text view gets its text, or a dash when it is blank. */
        @JvmStatic
        fun applyFallbackText(first: TextView, firstText: String, second: TextView, secondText: String, third: TextView, thirdText: String) {
            first.text = firstText.ifBlank { "—" }
            second.text = secondText
            third.text = thirdText.ifBlank { "Sem sinopse disponível." }
        }

        @JvmStatic
        fun setFavoriteIcon(isFavorite: Boolean, button: AppCompatImageButton) {
            button.setImageResource(if (isFavorite) R.drawable.ic_favorite_on else R.drawable.ic_favorite_off)
            button.contentDescription = if (isFavorite) "Remover dos favoritos" else "Adicionar aos favoritos"
        }

        @JvmStatic
        fun loadTmdbPoster(view: ImageView, path: String) {
            if (path.isBlank()) {
                view.setImageResource(R.drawable.placeholder)
                return
            }
            loadPosterImage(view, if (path.startsWith("http")) path else "https://image.tmdb.org/t/p/w500$path")
        }

        @JvmStatic
        fun loadPosterImage(view: ImageView, url: String) {
            Glide.with(view).load(url).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(view)
        }

        @JvmStatic
        fun loadPosterIfPresent(view: ImageView, path: String?): Any {
            if (!path.isNullOrBlank()) view.post(ImageLoadTask(view, path, 1))
            return Unit
        }

        @JvmStatic
        fun requestPlayFocus(button: Button) {
            button.requestFocus()
        }

        @JvmStatic
        fun onPlayClicked(item: ContentItem, isXtream: Boolean, activity: TvMovieDetailsActivity, view: View) {
            val link = item.viewingLink.trim()
            val playUrl = when {
                isXtream -> {
                    val src = VodSourceConfig.read(activity)
                    val host = VodSourceConfig.normalizeHost(src.xtreamHost.orEmpty())
                    "$host/movie/${src.xtreamUser.orEmpty().trim()}/${src.xtreamPass.orEmpty().trim()}/${link.substringAfterLast('/')}.mp4"
                }
                link.startsWith("http") -> link
                item.tmdbId > 0 -> "/movie/${item.tmdbId}.mp4"
                else -> link
            }
            val intent = Intent(activity, TvPlayerActivity::class.java).apply {
                putExtra("play_url", playUrl)
                putExtra("content_type", "movie")
                putExtra("tmdbId", item.tmdbId)
                putExtra("title", item.title)
                putExtra("posterPath", item.posterPath)
                putExtra("baseViewingLink", item.viewingLink)
                putExtra("is_premium", item.isPremium)
            }
            activity.startActivity(intent)
        }

        @JvmStatic
        fun onFavoriteClicked(item: ContentItem, button: AppCompatImageButton, busy: Boolean, activity: TvMovieDetailsActivity, view: View) {
            if (busy) return
            button.isEnabled = false
            TvFavoritesUtil.ensureItemData(activity, item) { full -> TvMovieHandler(activity, button, 0).invoke(full) }
        }

        @JvmStatic
        fun handleFavoriteToggle(activity: TvMovieDetailsActivity, button: AppCompatImageButton, item: ContentItem): Any {
            TvFavoritesUtil.toggleFavorite(activity, item) { success, isFavorite ->
                TvDetailsBoolFunction(activity, button, 0).invoke(success, isFavorite)
            }
            return Unit
        }

        @JvmStatic
        fun postFavoriteResult(button: AppCompatImageButton, success: Boolean, activity: TvMovieDetailsActivity, isFavorite: Boolean): Any {
            activity.runOnUiThread(TvDetailsTask(button, success, activity, isFavorite, 0))
            return Unit
        }

        @JvmStatic
        fun showFavoriteUpdateResult(button: AppCompatImageButton, success: Boolean, activity: TvMovieDetailsActivity, isFavorite: Boolean) {
            button.isEnabled = true
            if (success) {
                setFavoriteIcon(isFavorite, button)
                Toast.makeText(activity, if (isFavorite) "Adicionado aos favoritos" else "Removido dos favoritos", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(activity, "Não foi possível atualizar os favoritos", Toast.LENGTH_SHORT).show()
            }
        }

        @JvmStatic
        fun updateFavoriteUi(button: AppCompatImageButton, isFavorite: Boolean, activity: TvMovieDetailsActivity): Any {
            activity.runOnUiThread(TvButtonTask(isFavorite, button, 0))
            return Unit
        }
    }
}
