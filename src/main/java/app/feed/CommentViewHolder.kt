package app.feed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalritra.app.R

/**
 * Every view except moreView is non-null, so the layout must contain those ids or construction
 * throws.
 */
class CommentViewHolder(private val adapter: CommentAdapter, itemView: View) : RecyclerView.ViewHolder(itemView) {

    val avatarView: ImageView = itemView.findViewById<ImageView>(R.id.imgAvatar)
    val authorView: TextView = itemView.findViewById<TextView>(R.id.tvAuthor)
    val dateView: TextView = itemView.findViewById<TextView>(R.id.tvDate)
    val textView: TextView = itemView.findViewById<TextView>(R.id.tvText)
    val likeButton: TextView = itemView.findViewById<TextView>(R.id.btnLike)
    val replyButton: TextView = itemView.findViewById<TextView>(R.id.btnReply)
    val likesCountView: TextView = itemView.findViewById<TextView>(R.id.tvLikesCount)
    // May be absent from the layout, so it is not checked for null
    val moreView = itemView.findViewById<View>(R.id.btnMore)
}
