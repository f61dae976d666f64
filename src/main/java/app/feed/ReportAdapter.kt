/*
 * Binds one row per GroupedReport. A sample report supplies the type, description, reporter, note
 * and date, while the group supplies the media type, content id, count and distinct statuses.
 * After the synchronous fields are set, the row starts TmdbApi lookups chosen by media type. When
 * replies arrive they fill the TMDB title fields and the holder's loaded* cache, unless
 * isStillBound shows the holder now shows another group. The view button builds a ContentDetails
 * from that state, and the status button passes the group to the holder's callback.
 */
package app.feed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.GroupedReport
import app.callbacks.ReportsCallback
import app.genres.TmdbApi
import com.jalritra.app.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ReportAdapter(private val statusChangeListener: ReportsCallback) :
    ListAdapter<GroupedReport, ReportViewHolder>(diffCallback) {

    override fun onBindViewHolder(holder: ReportViewHolder, position: Int) {
        val group = getItem(position)
        val representative = group.sample
        val uniqueStatuses = group.uniqueStatuses
        val contentId = group.contentId
        val mediaType = group.mediaType
        val count = group.count

        holder.typeText.text = "Tipo: " + representative.tipo.ifBlank { "(sem tipo)" }
        holder.mediaText.text = "Mídia: $mediaType"
        holder.contentIdText.text = "Conteúdo: $contentId"
        holder.descriptionText.text = representative.descricao.ifBlank { "(sem descrição)" }
        // A group with more than one report shows "múltiplos" for the reporter. Any status set
        // whose size is not exactly one, empty included, shows "múltiplos" for status.
        holder.reporterText.text = if (count > 1) "Usuário: múltiplos" else "Usuário: ${representative.reporterId}"
        holder.statusText.text = if (uniqueStatuses.size == 1) "Status: ${uniqueStatuses.first()}" else "Status: múltiplos"
        holder.reportCountText.text = "Reports: $count"

        if (count > 1) {
            holder.seeAllButton.visibility = View.VISIBLE
        } else {
            holder.seeAllButton.visibility = View.GONE
        }

        // A null or blank note hides the line and clears its text, so a recycled row never keeps
        // the previous group's note.
        representative.adminNote?.takeIf { it.isNotBlank() }?.let { note ->
            holder.adminNoteText.visibility = View.VISIBLE
            holder.adminNoteText.text = "Observação: $note"
        } ?: run {
            holder.adminNoteText.visibility = View.GONE
            holder.adminNoteText.text = ""
        }

        // Date reads createdAt as epoch milliseconds, printed day/month/year with 24-hour time in
        // the default locale and time zone.
        val formatter = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
        holder.createdText.text = formatter.format(Date(representative.createdAt))

        holder.changeStatusButton.setOnClickListener {
            holder.onChangeStatus(group)
        }

        // Reset before any fetch, so a reused holder shows the loading text and placeholder and
        // the view button never reads data cached for an earlier group.
        holder.tmdbTitleText.text = "Carregando título..."
        holder.tmdbSubtitleText.text = ""
        holder.posterImage.setImageResource(R.drawable.placeholder)
        holder.loadedTitle = null
        holder.loadedSubtitle = null
        holder.loadedPosterUrl = null
        holder.loadedExtra = null

        // Matching is case-insensitive, so "Filme" counts as a movie and "TV" as a series. Any
        // other value gets the unknown-type text and no lookup.
        val lower = mediaType.lowercase()
        val isMovie = lower == "movie" || lower == "filme"
        val isSeries = lower == "tv" || lower == "series" || lower == "serie"

        if (isMovie) {
            TmdbApi.fetchMovieDetails(contentId.toInt()) { details ->
                details ?: return@fetchMovieDetails
                holder.itemView.post {
                    if (!isStillBound(holder, group)) return@post
                    holder.loadedTitle = details.title
                    holder.loadedSubtitle = details.dateText
                    holder.loadedPosterUrl = details.posterPath
                    holder.loadedExtra = details.description
                    holder.tmdbTitleText.text = details.title
                    holder.tmdbSubtitleText.text = details.dateText
                }
            }
        } else if (isSeries) {
            val id = contentId.toInt()
            TmdbApi.fetchTvDetails(id) { details ->
                details ?: return@fetchTvDetails
                holder.itemView.post {
                    if (!isStillBound(holder, group)) return@post
                    holder.loadedTitle = details.name
                    holder.loadedSubtitle = details.firstAirDate
                    holder.loadedExtra = details.overview
                    holder.tmdbTitleText.text = details.name
                    holder.tmdbSubtitleText.text = details.firstAirDate
                }
            }
            // Series posters come from a separate lookup. The path, or null, is stored in
            // loadedPosterUrl and handed to the details screen by the view button.
            TmdbApi.fetchPosterPath(id, "tv") { poster ->
                holder.itemView.post {
                    if (!isStillBound(holder, group)) return@post
                    holder.loadedPosterUrl = poster
                }
            }
        } else {
            holder.tmdbTitleText.text = "Tipo desconhecido"
            holder.tmdbSubtitleText.text = ""
            holder.posterImage.setImageResource(R.drawable.placeholder)
        }

        // Title and date are read from the text views at click time. They hold whatever the lookup
        // has written by then, or the loading text if it has not returned.
        holder.viewContentButton.setOnClickListener {
            when {
                isMovie -> {
                    val extra = holder.loadedExtra ?: ""
                    launchTvShowDetails(
                        context = holder.itemView.context,
                        details = ContentDetails.Movie(
                            id = contentId.toInt(),
                            title = holder.tmdbTitleText.text.toString(),
                            dateText = holder.tmdbSubtitleText.text.toString(),
                            posterPath = holder.loadedPosterUrl,
                            genresText = "",
                            description = extra
                        )
                    )
                }
                isSeries -> {
                    val extra = holder.loadedExtra ?: ""
                    launchTvShowDetails(
                        context = holder.itemView.context,
                        details = ContentDetails.Series(
                            id = contentId.toInt(),
                            name = holder.tmdbTitleText.text.toString(),
                            firstAirDate = holder.tmdbSubtitleText.text.toString(),
                            posterPath = holder.loadedPosterUrl,
                            genresText = "",
                            overview = extra
                        )
                    )
                }
                else -> Toast.makeText(
                    holder.itemView.context,
                    R.string.detalhes_nao_disponiveis,
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        // Opens the group's reports one by one (ReportClickListener kind 1: UngroupedReportsActivity
        // with the group's mediaType and contentId).
        holder.seeAllButton.setOnClickListener(ReportClickListener(group, holder))
    }

    /**
     * Returns false when the holder has no adapter position or one past the current list.
     * Otherwise it compares the contentId and mediaType of the item now at that position with the
     * group the request was made for, so a lookup for a recycled or moved row is ignored.
     */
    private fun isStillBound(holder: ReportViewHolder, group: GroupedReport): Boolean {
        val pos = holder.bindingAdapterPosition
        if (pos == RecyclerView.NO_POSITION || pos >= itemCount) return false
        val current = getItem(pos)
        return current.contentId == group.contentId && current.mediaType == group.mediaType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReportViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_report, parent, false)
        return ReportViewHolder(view, statusChangeListener)
    }

    companion object {
        val diffCallback = ItemDiffCallback<GroupedReport>(1)
    }
}
