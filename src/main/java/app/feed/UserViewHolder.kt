/*
 * Caches the avatar and profile text views of a user row, so the holder can be filled on each bind
 * without repeated lookups, and keeps a reference to an AdminListAdapter.
 */
package app.feed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.AdminListAdapter
import com.jalritra.app.R

class UserViewHolder(val adapterRef: AdminListAdapter, itemView: View) : RecyclerView.ViewHolder(itemView) {
    @JvmField val avatar: ImageView = itemView.findViewById(R.id.imageAvatar)
    @JvmField val name: TextView = itemView.findViewById(R.id.textName)
    @JvmField val email: TextView = itemView.findViewById(R.id.textEmail)
    @JvmField val appVersion: TextView = itemView.findViewById(R.id.textAppVersion)
    @JvmField val referralCode: TextView = itemView.findViewById(R.id.textReferralCode)
    @JvmField val createdAt: TextView = itemView.findViewById(R.id.textCreatedAt)
    @JvmField val badge: TextView = itemView.findViewById(R.id.textBadge)
    @JvmField val premiumUntil: TextView = itemView.findViewById(R.id.textPremiumUntil)
}
