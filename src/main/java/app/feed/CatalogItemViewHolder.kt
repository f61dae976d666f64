/*
 * Caches a catalog row's views and the MediaListAdapter given as listener. bindFavorite keeps the
 * favorite star's icon, tint and accessibility label in step from one flag.
 */
package app.feed

import android.graphics.PorterDuff
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.download.MediaListAdapter
import com.jalritra.app.R

class CatalogItemViewHolder(
    @JvmField val listener: MediaListAdapter,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {

    @JvmField val logoImage: ImageView = itemView.findViewById(R.id.imageLogo)
    @JvmField val nameText: TextView = itemView.findViewById(R.id.textName)
    @JvmField val categoryText: TextView = itemView.findViewById(R.id.textCategory)
    @JvmField val favoriteIcon: ImageView = itemView.findViewById(R.id.imageFavorite)
    @JvmField val watchButton: Button = itemView.findViewById(R.id.buttonAssistir)
    @JvmField val premiumIcon: ImageView = itemView.findViewById(R.id.imagePremium)
    @JvmField val unavailableText: TextView = itemView.findViewById(R.id.textUnavailable)
    /**
     * Callers pass resolved color ints, not resource ids. True picks the filled star, the active
     * color and the active description; false picks the outline, the inactive color and the
     * inactive description.
     */
    fun bindFavorite(
        activeColor: Int,
        inactiveColor: Int,
        isFavorited: Boolean
    ) {

        favoriteIcon.setImageResource(
            if (isFavorited) R.drawable.ic_star_filled else R.drawable.ic_star_outline
        )

        // SRC_IN paints the chosen color only where the drawable is opaque, so the star keeps its
        // shape whatever its own colors are.
        favoriteIcon.setColorFilter(
            if (isFavorited) activeColor else inactiveColor,
            PorterDuff.Mode.SRC_IN
        )

        favoriteIcon.contentDescription = itemView.context.getString(
            if (isFavorited) R.string.favorito_ativo else R.string.favorito_inativo
        )
    }
}
