/*
 * Holds a series row's poster, title and year badge, plus the bound tmdbId and an optional year.
 * bindYearBadge fills the badge from year text and highlights it only when that text equals the
 * given current year.
 */
package app.feed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalritra.app.R

class SeriesViewHolder(
    @JvmField val adapter: MediaListAdapter,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {
    @JvmField var year: Int? = null
    /** tmdbId of the bound item; a poster that arrives late for another item is dropped. */
    @JvmField var tmdbId: Int = 0

    @JvmField val posterImage: ImageView = itemView.findViewById(R.id.imagePoster)
    @JvmField val titleText: TextView = itemView.findViewById(R.id.textTitle)
    @JvmField val yearBadge: TextView = itemView.findViewById(R.id.textYearBadge)

    companion object {
        // yearText is trimmed but currentYear is not, so a padded yearText can still match while a
        // padded currentYear never does. Null or empty text hides the badge and clears its text
        // and background, so a recycled row keeps no badge from an earlier item. A non-matching
        // year gets the same background as the hidden case.
        fun bindYearBadge(
            holder: SeriesViewHolder,
            currentYear: String?,
            yearText: String?
        ) {
            val year = yearText?.trim().orEmpty()
            if (year.isEmpty()) {
                holder.yearBadge.visibility = View.GONE
                holder.yearBadge.text = ""
                holder.yearBadge.setBackgroundColor(Int.MIN_VALUE)
                return
            }

            holder.yearBadge.visibility = View.VISIBLE
            holder.yearBadge.text = year
            holder.yearBadge.setBackgroundColor(
                if (year == currentYear) 0xCC7C3AED.toInt() else Int.MIN_VALUE
            )
        }
    }
}
