package app.feed

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ReportsCallback
import com.jalritra.app.R

class ReportViewHolder(view: View, val onChangeStatus: ReportsCallback) : RecyclerView.ViewHolder(view) {

    val typeText: TextView = view.findViewById(R.id.textTipo)
    val mediaText: TextView = view.findViewById(R.id.textMedia)
    val contentIdText: TextView = view.findViewById(R.id.textContentId)
    val descriptionText: TextView = view.findViewById(R.id.textDescricao)
    val reporterText: TextView = view.findViewById(R.id.textReporter)
    val createdText: TextView = view.findViewById(R.id.textCreated)
    val statusText: TextView = view.findViewById(R.id.textStatus)
    val changeStatusButton: Button = view.findViewById(R.id.buttonChangeStatus)
    val posterImage: ImageView = view.findViewById(R.id.imagePoster)
    val tmdbTitleText: TextView = view.findViewById(R.id.textTmdbTitle)
    val tmdbSubtitleText: TextView = view.findViewById(R.id.textTmdbSubtitle)
    val viewContentButton: Button = view.findViewById(R.id.buttonViewContent)
    val seeAllButton: Button = view.findViewById(R.id.buttonSeeAllInGroup)
    val reportCountText: TextView = view.findViewById(R.id.textReportCount)
    val adminNoteText: TextView = view.findViewById(R.id.textAdminNote)
    /**
     * Details from the last remote lookup. Each bind resets them to null, and they stay null until
     * the lookup returns. The view-content button reads them.
     */
    var loadedTitle: String? = null
    var loadedSubtitle: String? = null
    var loadedPosterUrl: String? = null
    var loadedExtra: String? = null

}
