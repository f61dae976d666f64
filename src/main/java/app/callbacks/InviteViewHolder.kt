/*
 * Holds the invitee and status TextViews of one invite row, looked up once when the holder is
 * created so binding need not search the view tree again.
 */
package app.callbacks

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalritra.app.R

class InviteViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    @JvmField val inviteeText: TextView = itemView.findViewById(R.id.textInvitee)
    @JvmField val statusText: TextView = itemView.findViewById(R.id.textStatusRow)
}
