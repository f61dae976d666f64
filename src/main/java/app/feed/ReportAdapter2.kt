/*
 * Lists reports through ListAdapter, which diffs them by id for identity and by equality for
 * content. Each bind first resets the title, subtitle and poster to placeholders. It then chooses
 * by mediaType whether to ask TmdbApi for movie or TV details, and it fills the title and subtitle
 * when the answer arrives. The report's own fields, such as description, type, reporter, date,
 * status and admin note, are set right away. isBoundTo lets the detail callbacks skip writing into
 * a holder that has since moved to another report.
 */
package app.feed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.Report
import app.genres.TmdbApi
import com.jalritra.app.R

class ReportAdapter2 : ListAdapter<Report, RecyclerView.ViewHolder>(Companion.DIFF_CALLBACK) {

    companion object {
        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Report>() {
            // Ids decide whether a row moved or was replaced, and whole-object equality decides
            // whether it needs rebinding.
            override fun areItemsTheSame(oldItem: Report, newItem: Report): Boolean = oldItem.id == newItem.id
            override fun areContentsTheSame(oldItem: Report, newItem: Report): Boolean = oldItem == newItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_ungrouped_report, parent, false)
        return ReportViewHolder2(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as ReportViewHolder2
        val report = getItem(position)
        // Placeholder enquanto busca dados
        vh.title.text = "Carregando título..."
        vh.subtitle.text = ""
        vh.poster.setImageResource(R.drawable.placeholder)
        // mediaType is matched case-insensitively: "movie" or "filme" for movies, and "tv",
        // "series" or "serie" for series. Any other value falls to the unknown-type branch, which
        // makes no network call.
        val isMovie = report.mediaType.lowercase() == "movie" || report.mediaType.lowercase() == "filme"
        val isSerie = report.mediaType.lowercase() == "tv" || report.mediaType.lowercase() == "series" || report.mediaType.lowercase() == "serie"
        when {
            isMovie -> {
                TmdbApi.fetchMovieDetails(report.contentId.toInt()) { details: TmdbApi.MovieDetails? ->
                    if (!isBoundTo(vh, report)) return@fetchMovieDetails
                    vh.title.text = details?.title ?: "(Filme não encontrado)"
                    vh.subtitle.text = details?.releaseDate ?: ""
                }
            }
            isSerie -> {
                TmdbApi.fetchTvDetails(report.contentId.toInt()) { details: TmdbApi.TvDetails? ->
                    if (!isBoundTo(vh, report)) return@fetchTvDetails
                    vh.title.text = details?.name ?: "(Série não encontrada)"
                    vh.subtitle.text = ""
                }
                // Carregar pôster da série
                TmdbApi.fetchPosterPath(report.contentId.toInt(), "tv") { poster: String? ->
                    poster?.let { TmdbApi.baseImageUrl + it }?.let { url: String? ->
                        com.bumptech.glide.Glide.with(vh.poster.context)
                            .load(url)
                            .placeholder(R.drawable.placeholder)
                            .into(vh.poster)
                    } ?: vh.poster.setImageResource(R.drawable.placeholder)
                }
            }
            else -> {
                vh.title.text = "Tipo desconhecido"
                vh.subtitle.text = ""
                vh.poster.setImageResource(R.drawable.placeholder)
            }
        }
        // A blank description or type gets fixed fallback text.
        vh.description.text = if (report.descricao.isBlank()) "(sem descrição)" else report.descricao
        vh.type.text = "Tipo: " + (if (report.tipo.isBlank()) "(sem tipo)" else report.tipo)
        vh.reporter.text = "Usuário: " + report.reporterId
        // createdAt is treated as epoch milliseconds and formatted with the holder's dateFormat.
        vh.created.text = "Criado em: " + vh.dateFormat.format(java.util.Date(report.createdAt))
        vh.status.text = "Status: " + report.status
        val adminNote = report.adminNote
        // A null or blank note hides the view and clears its text, so a recycled holder shows
        // nothing stale.
        if (adminNote != null && !adminNote.isBlank()) {
            vh.adminNote.visibility = View.VISIBLE
            vh.adminNote.text = "Observação do admin: " + adminNote
        } else {
            vh.adminNote.visibility = View.GONE
            vh.adminNote.text = ""
        }
    }

    /**
     * True only if the holder still has a position and the report at that position has the id the
     * fetch was started for. Example: a holder bound to report X is recycled to Y before the reply
     * arrives, so getItem(pos).id is Y, the check fails and the result is dropped.
     */
    private fun isBoundTo(vh: RecyclerView.ViewHolder, report: Report): Boolean {
        val pos = vh.adapterPosition
        return pos != RecyclerView.NO_POSITION && getItem(pos).id == report.id
    }
}
