package app.feed

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalritra.app.R

/**
 * Finds every row view once when the holder is built; all ids are required, as a missing view
 * fails the non-null property at construction.
 */
class RequestViewHolder(
    val adapter: OrderAdapter,
    view: View
) : RecyclerView.ViewHolder(view) {

    val posterImage: ImageView = view.findViewById(R.id.imagePoster)
    val titleText: TextView = view.findViewById(R.id.textTitle)
    val metaText: TextView = view.findViewById(R.id.textMeta)
    val requesterText: TextView = view.findViewById(R.id.textRequester)
    val premiumBadgeText: TextView = view.findViewById(R.id.textPremiumBadge)
    val statusText: TextView = view.findViewById(R.id.textStatus)
    val reasonText: TextView = view.findViewById(R.id.textReason)
    val dateText: TextView = view.findViewById(R.id.textDate)
    val approveButton: Button = view.findViewById(R.id.buttonApprove)
    val denyButton: Button = view.findViewById(R.id.buttonDeny)
    val removeButton: Button = view.findViewById(R.id.buttonRemove)
}
