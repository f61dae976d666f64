/*
 * Renders a flat list of comments as a two-level thread. buildRows splits the comments list into
 * root comments and replies grouped by parent id, then flattens them into rows: each root is
 * followed by a replies toggle and, when that root's id is in expandedIds, by its replies. The row
 * list drives the item count, view types and binding, so buildRows must run after comments,
 * currentUserId or isAdmin change for the screen to reflect them. Binding a comment row fills its
 * text and relative date, shows the more button to the author or an admin, and loads the author's
 * avatar and badge from the Firestore users collection. Clicking a toggle flips its parent in
 * expandedIds and rebuilds every row.
 */
package app.feed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.firebase.firestore.FirebaseFirestore
import com.jalritra.app.R
import com.jalritra.plus.model.Comment

/**
 * Holds the source comments; rows is derived from them and is only refreshed by calling buildRows.
 */
class CommentAdapter(
    val comments: ArrayList<Comment>,
    val actions: CommentsSheet
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Compared with each comment's authorId; while it is null, no comment counts as owned.
     */
    var currentUserId: String? = null
    /**
     * When true, the more button shows on every comment row regardless of author.
     */
    var isAdmin: Boolean = false

    /**
     * Row kinds returned by getItemViewType; onCreateViewHolder inflates the toggle layout for any
     * value other than viewTypeComment.
     */
    private val viewTypeComment = 1
    private val viewTypeReplies = 2

    // Estado de árvore: para cada comentário raiz, guarda a lista de filhas e se está expandido
    private val rows: MutableList<ListItem> = mutableListOf()
    /**
     * Rebuilt from scratch on each buildRows and keyed by parentId; only entries keyed by a root
     * comment's id are ever turned into rows.
     */
    val repliesByParent: MutableMap<String, MutableList<Comment>> = mutableMapOf()
    /**
     * Ids of roots whose replies are shown; unlike repliesByParent it is not cleared by buildRows,
     * so expansion survives a rebuild.
     */
    val expandedIds = mutableSetOf<String>()

    // Representa uma linha a ser renderizada
    private sealed class ListItem
    /**
     * level is 0 for roots and 2 for replies, and it multiplies the 24dp indent in
     * onBindViewHolder.
     */
    private data class CommentNode(val comment: Comment, val level: Int) : ListItem()
    /**
     * count and expanded are snapshots taken when the rows were built; the click handler re-reads
     * expandedIds instead of trusting expanded.
     */
    private data class RepliesToggle(val parentId: String, val count: Int, val expanded: Boolean) : ListItem()

    /**
     * Example: comments [A root, B with parentId A, C root] and expandedIds {A} give rows A(0),
     * toggle(A, 1, expanded), B(2), C(0); with A collapsed, B is left out. Roots and replies keep
     * their order from comments, and a root without replies gets no toggle row.
     */
    fun buildRows() {
        rows.clear()
        repliesByParent.clear()
        // Separar por raiz/filhas
        val roots = mutableListOf<Comment>()
        for (c in comments) {
            val parentId = c.parentId
            // A null or blank parentId marks a root.
            if (parentId.isNullOrBlank()) roots.add(c) else repliesByParent.getOrPut(parentId) { mutableListOf() }.add(c)
        }
        // Construir linhas: cada raiz, seguida dos controles de respostas (toggle) se houver
        for (root in roots) {
            rows.add(CommentNode(root, 0))
            val children = repliesByParent[root.id]
            val count = children?.size ?: 0
            if (count > 0) {
                val expanded = expandedIds.contains(root.id)
                rows.add(RepliesToggle(root.id, count, expanded))
                if (expanded) {
                    for (child in children!!) {
                        rows.add(CommentNode(child, 2))
                    }
                }
            }
        }
        /**
         * Opening or closing a toggle can shift every later row, so the whole list is refreshed.
         */
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = rows.size

    override fun getItemViewType(position: Int): Int {
        return when (val item = rows[position]) {
            is CommentNode -> viewTypeComment
            is RepliesToggle -> viewTypeReplies
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == viewTypeComment) {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_comment, parent, false)
            CommentViewHolder(this@CommentAdapter, view)
        } else {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.item_comment_toggle, parent, false)
            RepliesToggleHolder(this@CommentAdapter, view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = rows[position]) {
            is CommentNode -> {
                val h = holder as CommentViewHolder
                val comment = item.comment
                val level = item.level
                val moreButton = h.moreView
                val likeButton = h.likeButton
                val adapter = h.adapter
                // Indentar baseado no nível (0 raiz, 2 respostas)
                val indentPx = (level * 24 * h.itemView.resources.displayMetrics.density).toInt()
                // Only the left padding changes, and it is reset on every bind so a recycled
                // holder does not keep a previous row's indent. Example at density 2.0: a reply
                // gets 2 * 24 * 2.0 = 96px.
                h.itemView.setPadding(indentPx, h.itemView.paddingTop, h.itemView.paddingRight, h.itemView.paddingBottom)
                h.authorView.text = if (comment.authorName.isBlank()) "Usuário" else comment.authorName
                h.textView.text = comment.text
                h.likesCountView.text = "${comment.likesCount} curtidas"
                likeButton.text = if (comment.likedByMe) "Descurtir" else "Curtir"

                // Relative age from createdAt: under a minute "Agora mesmo", under an hour whole
                // minutes, under a day whole hours, otherwise an absolute date. Example: a diff of
                // 150,000 ms gives 150,000 / 60,000 = 2, so "Há 2 minutos". A missing createdAt
                // yields an empty string.
                val dateStr = comment.createdAt?.toDate()?.let { date ->
                    val now = System.currentTimeMillis(); val diff = now - date.time
                    when {
                        diff < 60_000 -> "Agora mesmo"
                        diff < 3_600_000 -> { val min = diff / 60_000; if (min <= 1) "Há 1 minuto" else "Há $min minutos" }
                        diff < 86_400_000 -> { val horas = diff / 3_600_000; if (horas == 1L) "Há 1 hora" else "Há $horas horas" }
                        else -> android.text.format.DateFormat.format("dd/MM/yyyy 'às' HH:mm", date).toString()
                    }
                } ?: ""
                // The edited marker is appended even when dateStr is empty.
                h.dateView.text = if (comment.edited) "$dateStr • Editado" else dateStr

                val isOwner = currentUserId != null && currentUserId == comment.authorId
                // h.adapter is this adapter, so this reads this adapter's isAdmin.
                val canModerate = isOwner || adapter.isAdmin
                // moreView is nullable, so a layout without the button still binds.
                moreButton?.visibility = if (canModerate) View.VISIBLE else View.GONE

                // Each bind issues one Firestore read of the author's users document; the avatar
                // and badge are set when it completes.
                if (!comment.authorId.isNullOrBlank()) {
                    FirebaseFirestore.getInstance().collection("users").document(comment.authorId!!).get()
                        .addOnSuccessListener { userDoc ->
                            val photoUrl = userDoc.getString("photoUrl")
                            if (!photoUrl.isNullOrBlank()) {
                                Glide.with(h.itemView.context).load(photoUrl).circleCrop().placeholder(R.drawable.ic_profile_placeholder).into(h.avatarView)
                            } else {
                                h.avatarView.setImageResource(R.drawable.ic_profile_placeholder)
                            }
                            // Only the badge values "premium" and "verified" show the badge; any
                            // other value or a missing field hides it.
                            h.premiumBadge.visibility = when (userDoc.getString("badge")) { "premium", "verified" -> View.VISIBLE; else -> View.GONE }
                        }
                        .addOnFailureListener {
                            h.avatarView.setImageResource(R.drawable.ic_profile_placeholder)
                        }
                } else {
                    h.avatarView.setImageResource(R.drawable.ic_profile_placeholder)
                }

                // Each button gets a fresh listener carrying this row's comment and a distinct
                // code: 0 for like, 1 for reply, 2 for more.
                likeButton.setOnClickListener(CommentClickListener(adapter, comment, 0))
                h.replyButton.setOnClickListener(CommentClickListener(adapter, comment, 1))
                moreButton?.setOnClickListener(CommentClickListener(adapter, comment, 2))
            }
            is RepliesToggle -> {
                val h = holder as RepliesToggleHolder
                val parentId = item.parentId
                val count = item.count
                val expanded = item.expanded
                // Toggle rows are indented one 24dp step, between roots at 0 and replies at 48dp.
                val indentPx = (24 * h.itemView.resources.displayMetrics.density).toInt()
                h.itemView.setPadding(indentPx * 1, h.itemView.paddingTop, h.itemView.paddingRight, h.itemView.paddingBottom)
                // The collapsed label receives the reply count as a format argument.
                h.toggleView.text = if (expanded) h.itemView.context.getString(R.string.hide_replies) else h.itemView.context.getString(R.string.view_replies_count, count)
                h.itemView.setOnClickListener {
                    val marker = h.adapter
                    // Reads the live set rather than the captured expanded flag, then rebuilds the
                    // rows so the replies appear or disappear under this toggle.
                    if (marker.expandedIds.contains(parentId)) marker.expandedIds.remove(parentId) else marker.expandedIds.add(parentId)
                    marker.buildRows()
                }
            }
        }
    }

    /**
     * Looks up each child view once per inflated layout, so later binds reuse the references.
     */
    class CommentViewHolder(val adapter: CommentAdapter, itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatarView: ImageView = itemView.findViewById(R.id.imageAvatar)
        val authorView: TextView = itemView.findViewById(R.id.textAuthor)
        val textView: TextView = itemView.findViewById(R.id.textBody)
        val likesCountView: TextView = itemView.findViewById(R.id.textLikesCount)
        val likeButton: TextView = itemView.findViewById(R.id.buttonLike)
        val replyButton: TextView = itemView.findViewById(R.id.buttonReply)
        val dateView: TextView = itemView.findViewById(R.id.textDate)
        /**
         * Nullable because findViewById returns null when the inflated layout has no buttonMore.
         */
        val moreView: View? = itemView.findViewById(R.id.buttonMore)
        val premiumBadge: TextView = itemView.findViewById(R.id.textPremiumBadge)
    }

    private class RepliesToggleHolder(val adapter: CommentAdapter, itemView: View) : RecyclerView.ViewHolder(itemView) {
        val toggleView: TextView = itemView.findViewById(R.id.textToggle)
    }
}
