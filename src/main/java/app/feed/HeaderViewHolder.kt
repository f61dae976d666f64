package app.feed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.ChipGroup
import com.jalritra.app.R

/**
 * Looks up header views once, at creation. Each id must exist in the inflated layout: the non-null
 * property types make a missing view throw when the holder is built.
 */
class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val backdropImage: ImageView = itemView.findViewById(R.id.imageBackdrop)
    val posterImage: ImageView = itemView.findViewById(R.id.imagePoster)
    val favoriteButton: ImageView = itemView.findViewById(R.id.favoriteButton)
    val titleText: TextView = itemView.findViewById(R.id.textTitle)
    val overviewText: TextView = itemView.findViewById(R.id.textOverview)
    val yearText: TextView = itemView.findViewById(R.id.textYear)
    val ratingText: TextView = itemView.findViewById(R.id.textRating)
    val seasonsInfoText: TextView = itemView.findViewById(R.id.textSeasonsInfo)
    val castRecycler: RecyclerView = itemView.findViewById(R.id.recyclerElenco)
    val seasonChipGroup: ChipGroup = itemView.findViewById(R.id.seasonChips)
    val reportButton: MaterialButton = itemView.findViewById(R.id.buttonReportSeries)
}
