/*
 * Caches the poster, title and year badge views of a movie row for MediaListAdapter, while
 * bindYearBadge fills the badge from a release date.
 */
package app.feed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalritra.app.R

class MovieViewHolder(val adapterRef: MediaListAdapter, itemView: View) : RecyclerView.ViewHolder(itemView) {
    @JvmField val poster: ImageView = itemView.findViewById(R.id.imagePoster)
    @JvmField val title: TextView = itemView.findViewById(R.id.textTitle)

    @JvmField val yearBadge: TextView = itemView.findViewById(R.id.textYearBadge)
    @JvmField var badgeColor: Int? = null
    /** tmdbId of the bound item; a poster that arrives late for another item is dropped. */
    @JvmField var tmdbId: Int = 0
    companion object {
        /**
         * A null or blank releaseDate hides the badge and resets its text and background.
         * Otherwise the trimmed value is shown as is and gets the highlight background only when
         * it equals currentYear exactly, so a full release date never matches a bare year.
         */
        fun bindYearBadge(holder: MovieViewHolder, currentYear: String, releaseDate: String?) {
            val year = releaseDate?.trim().orEmpty()
            if (year.isEmpty()) {
                holder.yearBadge.visibility = View.GONE
                holder.yearBadge.text = ""
                holder.yearBadge.setBackgroundColor(0x80000000.toInt())
                return
            }
            holder.yearBadge.visibility = View.VISIBLE
            holder.yearBadge.text = year
            val bg = if (year == currentYear) 0xCC7C3AED.toInt() else 0x80000000.toInt()
            holder.yearBadge.setBackgroundColor(bg)
        }
    }
}
