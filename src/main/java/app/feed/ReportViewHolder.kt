/*
 * Holds the views of one report-group row, found once at creation, plus the onChangeStatus
 * callback that ReportAdapter wires to the change-status button with the bound group.
 */
package app.feed

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ReportsCallback
import com.jalritra.app.R

class ReportViewHolder(view: View, val onChangeStatus: ReportsCallback) : RecyclerView.ViewHolder(view) {

    @JvmField val typeText: TextView = view.findViewById(R.id.textTipo)
    @JvmField val mediaText: TextView = view.findViewById(R.id.textMedia)
    @JvmField val contentIdText: TextView = view.findViewById(R.id.textContentId)
    @JvmField val descriptionText: TextView = view.findViewById(R.id.textDescricao)
    @JvmField val reporterText: TextView = view.findViewById(R.id.textReporter)
    @JvmField val createdText: TextView = view.findViewById(R.id.textCreated)
    @JvmField val statusText: TextView = view.findViewById(R.id.textStatus)
    @JvmField val changeStatusButton: Button = view.findViewById(R.id.buttonChangeStatus)
    @JvmField val posterImage: ImageView = view.findViewById(R.id.imagePoster)
    @JvmField val tmdbTitleText: TextView = view.findViewById(R.id.textTmdbTitle)
    @JvmField val tmdbSubtitleText: TextView = view.findViewById(R.id.textTmdbSubtitle)
    @JvmField val viewContentButton: Button = view.findViewById(R.id.buttonViewContent)
    @JvmField val seeAllButton: Button = view.findViewById(R.id.buttonSeeAllInGroup)
    @JvmField val reportCountText: TextView = view.findViewById(R.id.textReportCount)
    @JvmField val adminNoteText: TextView = view.findViewById(R.id.textAdminNote)
    /**
     * The four loaded* fields are mutable per-row state. ReportAdapter clears them on every bind
     * and fills them from TMDB replies that pass its isStillBound check. It reads loadedPosterUrl
     * and loadedExtra back when the view-content button is tapped.
     */
    @JvmField var loadedTitle: String? = null
    @JvmField var loadedSubtitle: String? = null
    @JvmField var loadedPosterUrl: String? = null
    @JvmField var loadedExtra: String? = null

}
