package com.jalritra.plus

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.ads.CallbackDispatcher
import app.callbacks.FeedClickListener
import app.callbacks.FeedResultCallback
import app.callbacks.FeedResultHandler
import app.callbacks.PostMenuListener
import app.feed.CommentsSheet
import app.feed.PostAdapter

import com.bumptech.glide.Glide
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.jalritra.app.R
import com.jalritra.app.databinding.ActivityFeedBinding
import com.jalritra.plus.model.ContentItem
import com.jalritra.plus.model.Post
import com.jalritra.plus.repository.FeedRepository
import com.jalritra.plus.repository.PostCache
import com.yalantis.ucrop.UCrop

/**
 * The feed: posts newest first (cached copy shown while loading), likes, comments in a bottom
 * sheet, and for admins new posts (caption, image cropped square, GIF or video, a mentioned film,
 * series or channel, notice flag) and post edit/delete. Images open full screen.
 */
@Suppress("DEPRECATION")
class FeedActivity : AppCompatActivity() {

    lateinit var binding: ActivityFeedBinding
    val repo = FeedRepository(FirebaseFirestore.getInstance(), FirebaseAuth.getInstance())

    /** Backing list of the adapter: Post objects only. */
    val posts = ArrayList<Any>()
    lateinit var feedAdapter: PostAdapter
    val postAdapter: PostAdapter get() = feedAdapter
    val feedController = FeedVideoController()

    /** uCrop's usual request code. */
    val cropRequestCode = 69
    val contentRequestCode = 1001
    val channelRequestCode = 1002

    // ---- draft of the post being written or edited ----

    /** The media picked for the draft (cropped image, GIF or video). */
    var selectedMediaUri: Uri? = null
    /** "image", "gif" or "video"; null when the draft has no media. */
    var selectedMediaType: String? = null
    /** Kind a GIF/video result takes over (FeedResultHandler reads and clears it). */
    @JvmField var pendingMediaType: String? = null
    /** Kind the media menu asked for before its chooser opened. */
    @JvmField var mediaPickKind: String? = null
    /** Set when the image chooser opens. */
    @JvmField var imagePickKind: String? = null
    // The last picks by kind; a successful publish clears them.
    @JvmField var pendingMedia: Uri? = null
    @JvmField var pendingImage: Uri? = null
    @JvmField var pendingGif: Uri? = null
    @JvmField var pendingVideo: Uri? = null
    @JvmField var pendingVideoThumb: Uri? = null
    @JvmField var pendingLink: String? = null

    /** Preview in the open post dialog; its root view is the dialog's form. */
    var previewImageView: ImageView? = null
        set(value) {
            field = value
            mediaPickerSheetBinding = value?.rootView
        }
    var mediaPickerSheetBinding: View? = null
    var captionInput: TextInputEditText? = null
    var postDialog: AlertDialog? = null

    /** Mentioned film/series (from search) or channel (from the channel list). */
    var selectedContent: ContentItem? = null
    var selectedContentId: String? = null
    var selectedChannel: String? = null
        set(value) {
            field = value
            if (value == null) selectedChannelImage = null
        }
    var selectedChannelId: String? = null
    var selectedChannelImage: String? = null

    // Other names the callbacks use for the same draft fields.
    var imagePreview: ImageView?
        get() = previewImageView
        set(value) { previewImageView = value }
    var dialog: AlertDialog?
        get() = postDialog
        set(value) { postDialog = value }
    val postInput: EditText? get() = captionInput
    val repository: FeedRepository get() = repo
    var selectedImageUri: Uri?
        get() = selectedMediaUri
        set(value) { selectedMediaUri = value }
    var selectedMedia: Uri?
        get() = selectedMediaUri
        set(value) { selectedMediaUri = value }
    var mediaType: String?
        get() = selectedMediaType
        set(value) { selectedMediaType = value }
    val selectedPath: String? get() = selectedMediaType

    /** createPost's mention fields, in its argument order: type, id, title, poster URL. */
    val selectedYouTubeTitle: String?
        get() = when {
            selectedContent != null -> if (selectedContent?.type == "movie") "movie" else "series"
            selectedChannelId != null -> "channel"
            else -> null
        }
    val selectedYouTubeAuthor: String? get() = selectedContentId ?: selectedChannelId
    val selectedYouTubeVideoId: String? get() = selectedContent?.title ?: selectedChannel
    val selectedYouTubeForceOpen: String? get() = selectedContent?.posterPath ?: selectedChannelImage

    // ---- pickers ----

    @JvmField val imagePickerLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), FeedResultHandler(this, 2))
    /** GIF or video: the kind the menu asked for goes with the result, which becomes the draft's media. */
    @JvmField val mediaPickerLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (pendingMediaType == null) pendingMediaType = mediaPickKind
            mediaPickKind = null
            val kind = pendingMediaType
            mediaResultHandler.onActivityResult(result)
            val uri = result.data?.data
            if (result.resultCode == RESULT_OK && uri != null) {
                pendingMedia = uri
                if (kind == "gif") pendingGif = uri else if (kind == "video") pendingVideo = uri
            }
        }
    private val mediaResultHandler: FeedResultHandler get() = FeedResultHandler(this, 1)
    /** New image for a post being edited; it is cropped like a new one. */
    val pickImageLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult(), FeedResultHandler(this, 2))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFeedBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.title = "Feed"

        feedAdapter = PostAdapter(posts, this)
        binding.recyclerFeed.layoutManager = LinearLayoutManager(this)
        binding.recyclerFeed.adapter = feedAdapter
        // A tap on a post's picture opens it full screen.
        binding.recyclerFeed.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                view.findViewById<ImageView>(R.id.imgPhoto)?.setOnClickListener {
                    val post = posts.getOrNull(binding.recyclerFeed.getChildAdapterPosition(view)) as? Post
                    if (post != null && !post.mediaType.equals("video", ignoreCase = true)) showFullImage(post.imageUrl)
                }
            }

            override fun onChildViewDetachedFromWindow(view: View) {}
        })

        val navigation = FeedResultHandler(this, 0)
        binding.bottomNavigation.selectedItemId = R.id.nav_feed
        binding.bottomNavigation.setOnItemSelectedListener { item -> navigation.onNavigationItemSelected(item) }
        binding.swipeRefresh.setOnRefreshListener { refreshFeed() }
        binding.buttonSearch.setOnClickListener(FeedClickListener(this, 0))
        binding.fabNewPost.visibility = View.GONE

        // The cached copy shows at once; the load below replaces it.
        val cached = PostCache.getCached(this)
        if (cached.isNotEmpty()) {
            posts.addAll(cached)
            feedAdapter.notifyDataSetChanged()
        }
        checkAdmin()
        refreshFeed()
    }

    override fun onPause() {
        super.onPause()
        feedController.pause()
    }

    /**
     * Admins (flag, role or roles list in users/{uid}) get the new-post button and the post menu;
     * CallbackDispatcher kind 14 shows the button and wires it.
     */
    private fun checkAdmin() {
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return
        val onUser = CallbackDispatcher(14, this, binding.fabNewPost)
        FirebaseFirestore.getInstance().collection("users").document(uid).get()
            .addOnSuccessListener { doc ->
                onUser.invoke(doc)
                val data = doc.get("data") as? Map<*, *>
                val admin = (data?.get("admin") as? Boolean) == true ||
                    (data?.get("role") as? String) == "admin" ||
                    (data?.get("roles") as? List<*>)?.contains("admin") == true
                feedAdapter.showActions = admin
                feedAdapter.notifyDataSetChanged()
            }
    }

    /** Loads the newest posts; FeedResultCallback fills the list and the cache. */
    fun refreshFeed() {
        binding.swipeRefresh.isRefreshing = true
        val onLoaded = FeedResultCallback(this, 1)
        repo.loadRecentPosts(PAGE_SIZE) { list, error ->
            runOnUiThread {
                onLoaded.invoke(list, error)
                binding.emptyText.visibility = if (posts.isEmpty() && error == null) View.VISIBLE else View.GONE
            }
        }
    }

    fun reloadFeed() = refreshFeed()

    /** Like or unlike; the row shows the new state without a reload. Signed-out users log in. */
    fun toggleLike(post: Post) {
        if (FirebaseAuth.getInstance().currentUser == null) {
            startActivity(Intent(this, LoginActivity::class.java))
            return
        }
        repo.toggleLike(post.id) { ok, liked ->
            runOnUiThread {
                if (!ok || liked == null) {
                    Toast.makeText(this, "Falha ao curtir", Toast.LENGTH_SHORT).show()
                    return@runOnUiThread
                }
                val index = posts.indexOfFirst { (it as? Post)?.id == post.id }
                if (index >= 0) {
                    val current = posts[index] as Post
                    if (current.likedByMe != liked) {
                        val count = (current.likesCount + if (liked) 1 else -1).coerceAtLeast(0)
                        posts[index] = current.copy(likedByMe = liked, likesCount = count)
                        feedAdapter.notifyItemChanged(index)
                    }
                }
            }
        }
    }

    /** Comments of a post in the bottom sheet (reading needs no sign-in). */
    fun openComments(post: Post) {
        val sheet = CommentsSheet()
        val args = Bundle()
        args.putString("post_id", post.id)
        sheet.arguments = args
        sheet.show(supportFragmentManager, "comments_${post.id}")
    }

    /** Admin menu of a post (edit, delete), anchored at its more button. */
    fun showPostOptions(post: Post) {
        if (FirebaseAuth.getInstance().currentUser == null) {
            startActivity(Intent(this, LoginActivity::class.java))
            return
        }
        val index = posts.indexOfFirst { (it as? Post)?.id == post.id }
        val row = binding.recyclerFeed.findViewHolderForAdapterPosition(index)?.itemView
        val anchor: View = row?.findViewById(R.id.btnMore) ?: binding.recyclerFeed
        val popup = PopupMenu(this, anchor)
        popup.menuInflater.inflate(R.menu.menu_post_admin, popup.menu)
        popup.setOnMenuItemClickListener(PostMenuListener(this, post))
        popup.show()
    }

    /** A post's image over the whole screen; a tap closes it. */
    fun showFullImage(url: String?) {
        if (url.isNullOrBlank()) return
        val dialog = Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val image = ImageView(this)
        image.setBackgroundColor(Color.BLACK)
        image.scaleType = ImageView.ScaleType.FIT_CENTER
        image.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        image.setOnClickListener { dialog.dismiss() }
        dialog.setContentView(image)
        Glide.with(this).load(url).placeholder(R.drawable.placeholder).error(R.drawable.placeholder).into(image)
        dialog.show()
    }

    /** Text of the draft dialog's selection line. */
    private fun showSelection(text: String) {
        mediaPickerSheetBinding?.findViewById<TextView>(R.id.tvSelection)?.text = text
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != RESULT_OK || data == null) return
        when (requestCode) {
            cropRequestCode -> {
                val output = data.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI) ?: return
                selectedMediaUri = output
                selectedMediaType = "image"
                pendingMedia = output
                pendingImage = output
                previewImageView?.let { preview ->
                    preview.visibility = View.VISIBLE
                    Glide.with(this).load(output).centerCrop().into(preview)
                }
                showSelection("Imagem selecionada")
            }
            contentRequestCode -> {
                val item = data.getSerializableExtra("content_item") as? ContentItem ?: return
                selectedChannel = null
                selectedChannelId = null
                selectedContent = item
                selectedContentId = item.tmdbId.toString()
                showSelection("Conteúdo: ${item.title}")
            }
            channelRequestCode -> {
                val id = data.getStringExtra("channel_id") ?: return
                selectedContent = null
                selectedContentId = null
                selectedChannel = data.getStringExtra("channel_title") ?: id
                selectedChannelId = id
                selectedChannelImage = data.getStringExtra("channel_image_url")
                showSelection("Canal: $selectedChannel")
            }
        }
    }

    /**
     * Plays the video post that is most on screen while the list rests, and pauses when the
     * screen goes away.
     */
    inner class FeedVideoController {
        private var attached: RecyclerView? = null
        private val listener = object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) feedAdapter.playMostVisible(recyclerView)
            }
        }

        fun attach(recyclerView: RecyclerView) {
            if (attached !== recyclerView) {
                attached?.removeOnScrollListener(listener)
                recyclerView.addOnScrollListener(listener)
                attached = recyclerView
            }
            feedAdapter.playMostVisible(recyclerView)
        }

        fun pause() {
            if (::feedAdapter.isInitialized) feedAdapter.pauseCurrent()
        }
    }

    companion object {
        const val DEFAULT_INT: Int = 0
        private const val PAGE_SIZE = 50L
    }
}
