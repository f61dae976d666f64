/*
 * Looks up each view of a comment row once, when the holder is created, so binding code reads
 * fields instead of searching the row every time.
 */
package app.feed

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalritra.app.R

class CommentViewHolder(private val adapter: CommentAdapter, itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * These fields have declared non-null types, so a row missing one of these ids makes
     * construction throw rather than store null.
     */
    @JvmField val avatarView: ImageView = itemView.findViewById<ImageView>(R.id.imgAvatar)
    @JvmField val authorView: TextView = itemView.findViewById<TextView>(R.id.tvAuthor)
    @JvmField val dateView: TextView = itemView.findViewById<TextView>(R.id.tvDate)
    @JvmField val textView: TextView = itemView.findViewById<TextView>(R.id.tvText)
    @JvmField val likeButton: TextView = itemView.findViewById<TextView>(R.id.btnLike)
    @JvmField val replyButton: TextView = itemView.findViewById<TextView>(R.id.btnReply)
    @JvmField val likesCountView: TextView = itemView.findViewById<TextView>(R.id.tvLikesCount)
    // May be absent from the layout, so it is not checked for null
    @JvmField val moreView = itemView.findViewById<View>(R.id.btnMore)
}
