/*
 * Looks up the views of a header layout once, at construction, so binding code can fill its
 * images, texts, cast list, season chips and buttons without repeated lookups. It has no behaviour
 * of its own.
 */
package app.feed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.ChipGroup
import com.jalritra.app.R

class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    @JvmField val backdrop: ImageView = itemView.findViewById(R.id.imageBackdrop)
    @JvmField val poster: ImageView = itemView.findViewById(R.id.imagePoster)
    @JvmField val favoriteBtn: ImageView = itemView.findViewById(R.id.favoriteButton)
    @JvmField val title: TextView = itemView.findViewById(R.id.textTitle)
    @JvmField val overview: TextView = itemView.findViewById(R.id.textOverview)
    @JvmField val year: TextView = itemView.findViewById(R.id.textYear)
    @JvmField val rating: TextView = itemView.findViewById(R.id.textRating)
    @JvmField val seasonsInfo: TextView = itemView.findViewById(R.id.textSeasonsInfo)
    /**
     * A nested RecyclerView; it shows nothing until the binding code gives it a layout manager and
     * an adapter.
     */
    @JvmField val castList: RecyclerView = itemView.findViewById(R.id.recyclerElenco)
    @JvmField val seasonChipGroup: ChipGroup = itemView.findViewById(R.id.seasonChips)
    @JvmField val reportBtn: MaterialButton = itemView.findViewById(R.id.buttonReportSeries)
}
