/*
 * Shows the comments of one post in a bottom-sheet dialog and lets the user send a new one.
 * onCreate reads the post id from the arguments, builds a FeedRepository on the Firestore and
 * FirebaseAuth instances, creates an empty CommentAdapter and, for a signed-in user, stores the
 * uid and canPost on that adapter and requests the user's document. onViewCreated then attaches
 * the adapter, loads the comments and wires the send button. onStart stretches the sheet to full
 * height.
 */
package app.feed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.ClickHandler2
import app.callbacks.FeedUpdateAction
import com.google.android.material.bottomsheet.BottomSheetDialogFragment as BaseBottomSheet
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.button.MaterialButton
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.jalritra.app.R
import com.jalritra.plus.repository.ActionListener
import com.jalritra.plus.repository.FeedRepository

class CommentsSheet : BaseBottomSheet() {

    lateinit var repo: FeedRepository
    lateinit var adapter: CommentAdapter
    var postId: String = ""

    var userName: String? = null
    var userPhoto: String? = null
    var userEmail: String? = null
    /**
     * Read once in onCreate and copied into adapter.isAdmin, so it must be set before onCreate
     * runs; later changes do not reach the adapter.
     */
    var canPost: Boolean = false

    /**
     * Returns without loading when the fragment has no view. It looks the views up on each call,
     * so it can be run again to reload. The comments and any error both go to a FeedUpdateAction
     * built with this sheet, the empty-state text and the list.
     */
    fun loadComments() {
        val v = view ?: return
        val tvEmpty = v.findViewById<TextView>(R.id.tvEmpty)
        val rv = v.findViewById<RecyclerView>(R.id.recyclerComments)
        val onLoaded = FeedUpdateAction(this, tvEmpty, rv, 2)
        repo.loadComments(postId) { comments, error -> onLoaded.invoke(comments, error); Unit }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument leaves postId empty, and loadComments still passes that empty id to
        // the repository.
        postId = arguments?.getString(ARG_POST_ID) ?: ""
        val db = FirebaseFirestore.getInstance()
        val auth = FirebaseAuth.getInstance()
        repo = FeedRepository(db, auth)
        adapter = CommentAdapter(ArrayList(), this)
        // With no signed-in user the adapter keeps its default values and no user document is
        // requested.
        FirebaseAuth.getInstance().currentUser?.uid?.let { uid ->
            adapter.currentUserId = uid
            adapter.isAdmin = canPost
            adapter.notifyDataSetChanged()
            // ── Carrega o documento do usuário (coleção users) ──
            FirebaseFirestore.getInstance()
                .collection("users").document(uid).get()
                .addOnSuccessListener(SuccessCallback(ActionListener(16, this, uid), 1))
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.bottom_sheet_comments, container, false)

    override fun onStart() {
        super.onStart()
        // Expand the bottom sheet to full height automatically
        dialog?.let { d ->
            val sheet = d.findViewById<View>(R.id.design_bottom_sheet)
            sheet?.let {
                val behavior = BottomSheetBehavior.from(it)
                behavior.isFitToContents = true
                // With skipCollapsed set, a downward drag hides the sheet instead of stopping at
                // the collapsed height.
                behavior.skipCollapsed = true
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                // Expand the sheet to full available height
                val layoutParams = it.layoutParams
                // The new MATCH_PARENT height is only applied on a layout pass, which is why
                // requestLayout follows.
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                it.requestLayout()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val rv = view.findViewById<RecyclerView>(R.id.recyclerComments)
        val edt = view.findViewById<EditText>(R.id.edtComment)
        val btnSend = view.findViewById<MaterialButton>(R.id.btnSend)
        val tvEmpty = view.findViewById<TextView>(R.id.tvEmpty)

        rv.layoutManager = LinearLayoutManager(requireContext())
        rv.adapter = adapter

        // The fragment's view is already set when onViewCreated runs, so loadComments does not
        // return early here.
        loadComments()

        btnSend.setOnClickListener(ClickHandler2(this, 13, edt, btnSend))
    }

    companion object {
        private const val ARG_POST_ID = "post_id"
    }
}
