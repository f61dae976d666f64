package app.player

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.media3.ui.PlayerControlView
import androidx.media3.ui.R as Media3R
import androidx.recyclerview.widget.RecyclerView

/** One row of the player settings list (media3's exo_styled_settings_list_item): title, subtitle and icon. */
class PlayerSettingsHolder(
    @JvmField val controls: PlayerControlView,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {
    val titleView: TextView = itemView.findViewById(Media3R.id.exo_main_text)
    val subtitleView: TextView = itemView.findViewById(Media3R.id.exo_sub_text)
    val iconView: ImageView = itemView.findViewById(Media3R.id.exo_icon)
}
