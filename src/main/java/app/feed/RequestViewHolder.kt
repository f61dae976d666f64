/*
 * Looks up the image, texts and three action buttons of one request row once at construction, and
 * keeps the OrderAdapter it was given, so binding code can reach both without further lookups.
 */
package app.feed

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalritra.app.R

class RequestViewHolder(
    @JvmField val adapter: OrderAdapter,
    view: View
) : RecyclerView.ViewHolder(view) {

    /**
     * Each field is declared non-null, so a layout missing one of these ids fails with an
     * exception when the holder is built.
     */
    @JvmField val posterImage: ImageView = view.findViewById(R.id.imagePoster)
    @JvmField val titleText: TextView = view.findViewById(R.id.textTitle)
    @JvmField val metaText: TextView = view.findViewById(R.id.textMeta)
    @JvmField val requesterText: TextView = view.findViewById(R.id.textRequester)
    @JvmField val premiumBadgeText: TextView = view.findViewById(R.id.textPremiumBadge)
    @JvmField val statusText: TextView = view.findViewById(R.id.textStatus)
    @JvmField val reasonText: TextView = view.findViewById(R.id.textReason)
    @JvmField val dateText: TextView = view.findViewById(R.id.textDate)
    @JvmField val approveButton: Button = view.findViewById(R.id.buttonApprove)
    @JvmField val denyButton: Button = view.findViewById(R.id.buttonDeny)
    @JvmField val removeButton: Button = view.findViewById(R.id.buttonRemove)
}
