/*
 * Caches the nine child views of one request row, seven text or image views plus a boost Button
 * and an ImageButton. They are looked up once in the constructor, so each bind reuses them rather
 * than searching the view tree again.
 */
package app.feed

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalritra.app.R

class BoostRequestViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    @JvmField val posterImage: ImageView = view.findViewById(R.id.imagePoster)
    @JvmField val titleText: TextView = view.findViewById(R.id.textTitle)
    @JvmField val metaText: TextView = view.findViewById(R.id.textMeta)
    @JvmField val statusText: TextView = view.findViewById(R.id.textStatus)
    @JvmField val reasonText: TextView = view.findViewById(R.id.textReason)
    @JvmField val dateText: TextView = view.findViewById(R.id.textDate)
    @JvmField val boostText: TextView = view.findViewById(R.id.textBoost)
    @JvmField val boostButton: Button = view.findViewById(R.id.btnBoost)
    @JvmField val moreButton: ImageButton = view.findViewById(R.id.btnMore)
}
