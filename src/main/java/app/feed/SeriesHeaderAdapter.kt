/*
 * Binds a single-row header for a series detail screen: poster, backdrop, text details, a cast
 * strip, season chips and favorite and report buttons. Callers set the public fields and then
 * request a rebind. Only setFavorite triggers that itself. Each bind rebuilds the cast adapter and
 * all season chips from the current fields, and it marks the chip matching selectedSeasonId.
 */
package app.feed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.feed.ActorAdapter
import app.callbacks.DetailsSeriesAction
import app.callbacks.SeasonChipClickListener
import app.series.SeriesCallback
import com.bumptech.glide.Glide
import com.google.android.material.chip.Chip
import com.jalritra.app.R
import com.jalritra.plus.model.ContentItem

// ---------- Adapter do HEADER (poster + detalhes + temporadas + elenco) ----------
class SeriesHeaderAdapter(
    val onFavoriteToggle: DetailsSeriesAction,
    val onSeasonSelected: SeriesCallback,
    val onReportSeries: DetailsSeriesAction,
    val onAdViewReady: SeriesCallback
) : RecyclerView.Adapter<HeaderViewHolder>() {

    /**
     * Fallback source for the title, overview and image paths; while it is null, the title and
     * overview views keep their previous text.
     */
    var item: ContentItem? = null
    var posterUrl: String? = null
    var backdropUrl: String? = null
    var yearText: String? = null
    var runtimeText: String? = null
    var overview: String? = null
    /**
     * Each pair becomes one chip, with the int stored as its tag and the string as its label.
     */
    var seasons: List<Pair<Int, String>> = emptyList() // id, nome
    var cast: List<Ator> = emptyList()
    /**
     * Only the chip whose id equals this value starts checked; null leaves every chip unchecked.
     */
    var selectedSeasonId: Int? = null // id da temporada selecionada
    @JvmField
    var isFavorite: Boolean = false

    /**
     * Rebinds the single row at position 0 so the icon follows the new state.
     */
    fun setFavorite(favorite: Boolean) {
        isFavorite = favorite
        notifyItemChanged(0)
    }

    /**
     * Always exactly one header row.
     */
    override fun getItemCount(): Int = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HeaderViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_series_header, parent, false)
        return HeaderViewHolder(v)
    }

    override fun onBindViewHolder(holder: HeaderViewHolder, position: Int) {
        // Explicitly set URLs take precedence over the item's own paths.
        val itemPoster = posterUrl ?: item?.posterPath
        val itemBackdrop = backdropUrl ?: item?.backdropPath
        item?.let {
            holder.title.text = it.title
            holder.overview.text = overview ?: it.overview
        }

        // Shows fixed placeholders when the year or runtime is not set.
        holder.year.text = yearText ?: "Ano"
        holder.rating.text = runtimeText ?: "-"

        // Imagens
        if (itemBackdrop.isNullOrEmpty()) {
            holder.backdrop.setImageResource(R.drawable.ic_movie_tv)
        } else {
            // Values starting with "http" are loaded as they are, and anything else is treated as
            // a path appended to the w780 image base.
            val src = if (itemBackdrop.startsWith("http")) itemBackdrop else "https://image.tmdb.org/t/p/w780$itemBackdrop"
            Glide.with(holder.backdrop).load(src).placeholder(R.drawable.ic_movie_tv)
                .error(R.drawable.ic_movie_tv).centerCrop().into(holder.backdrop)
        }
        if (itemPoster.isNullOrEmpty()) {
            holder.poster.setImageResource(R.drawable.ic_movie_tv)
        } else {
            val src = if (itemPoster.startsWith("http")) itemPoster else "https://image.tmdb.org/t/p/w500$itemPoster"
            Glide.with(holder.poster).load(src).placeholder(R.drawable.ic_movie_tv)
                .error(R.drawable.ic_movie_tv).centerCrop().into(holder.poster)
        }

        // Elenco
        val ctx = holder.itemView.context
        // A new layout manager and ActorAdapter are created on every bind from the current cast
        // list.
        holder.castList.layoutManager = LinearLayoutManager(ctx, RecyclerView.HORIZONTAL, false)
        holder.castList.adapter = ActorAdapter(cast)

        // Temporadas - ChipGroup
        holder.seasonsInfo.text = "${seasons.size} temporadas"

        holder.seasonChipGroup.isSingleSelection = true
        // Clearing the check before removing the chips keeps stale selections from surviving the
        // rebuild.
        holder.seasonChipGroup.clearCheck()
        holder.seasonChipGroup.removeAllViews()

        seasons.forEach { (id, name) ->
            val chip = Chip(holder.itemView.context).apply {
                text = name
                tag = id
                isCheckable = true
                isClickable = true

                // ID único necessário para o CheckableGroup funcionar (SingleSelection)
                this.id = View.generateViewId()

                // Marca se já estiver selecionado
                isChecked = (selectedSeasonId == id)

                // The listener gets the holder, this chip, the season callback and the season id.
                setOnClickListener(SeasonChipClickListener(holder, this, onSeasonSelected, id))
            }
            holder.seasonChipGroup.addView(chip)
        }

        // Garante que o estado esteja sincronizado visualmente
        if (selectedSeasonId != null) {
            // Checking through the group registers the selection in its single-selection state.
            // The tag is compared by value with the selected id.
            for (i in 0 until holder.seasonChipGroup.childCount) {
                val child = holder.seasonChipGroup.getChildAt(i)
                if (child is Chip && child.tag == selectedSeasonId) {
                    holder.seasonChipGroup.check(child.id)
                    break
                }
            }
        }

        // Favoritos
        holder.favoriteBtn.setImageResource(
            if (isFavorite) R.drawable.favorito_on else R.drawable.favorito_off
        )
        // The favorite and report buttons share one listener type, told apart by codes 0 and 1.
        holder.favoriteBtn.setOnClickListener(HeaderActionClickListener(0, onFavoriteToggle))

        holder.reportBtn.setOnClickListener(HeaderActionClickListener(1, onReportSeries))
    }
}
