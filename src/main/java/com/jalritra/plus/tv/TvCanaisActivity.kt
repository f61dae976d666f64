/*
 * Shows a grid of TV channels read from Firestore, with a row of category chips that filters it.
 * onCreate builds the six-column grid, then starts the categories and channels document reads
 * together. Listeners go on the channels task only after categories arrive, so channels are always
 * parsed once categories are set. onChannelsLoaded then rebuilds the chips and applies the filter.
 * allChannels, categories and currentCategoryId are shared state that applyFilter reads on each
 * chip click, and a tapped card opens the details screen.
 */
package com.jalritra.plus.tv

import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import android.view.View
import com.google.android.gms.tasks.Task
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.jalritra.app.R
import com.jalritra.plus.model.Channel
import com.jalritra.plus.model.ChannelCategory

class TvCanaisActivity : androidx.appcompat.app.AppCompatActivity() {
    private lateinit var recycler: RecyclerView
    private lateinit var adapter: TvChannelsAdapter
    private lateinit var chipGroup: ChipGroup

    private var allChannels: List<Channel> = emptyList()
    private var categories: List<ChannelCategory> = emptyList()
    private var currentCategoryId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_channels)

        recycler = findViewById(R.id.gridRecycler)
        recycler.layoutManager = GridLayoutManager(this, 6)
        // The grid starts empty until channels load; the second callback ignores both arguments,
        // so only card clicks do anything.
        adapter = TvChannelsAdapter(emptyList(), { onCardClick(it) }, { _, _ -> })
        recycler.adapter = adapter

        chipGroup = findViewById(R.id.categoryChips)

        // Carregar categorias e canais
        loadCategoriesThenChannels()
    }

    // -----------------------------
    // Categorias
    // -----------------------------

    private fun loadCategoriesThenChannels() {
        val db = FirebaseFirestore.getInstance()

        // Both get() calls start their reads at once, so the channels read runs while categories
        // load, even though its result is used later.
        val catDoc = db.collection("config").document("channel_categories").get()
        val chDoc = db.collection("config").document("channels").get()

        // The channels task is handed on with the categories listener so its own listeners can be
        // attached after categories are stored.
        catDoc.addOnSuccessListener(SuccessDispatcher(TvMultiHandler(0, this, chDoc), 4))
            .addOnFailureListener(TvCanaisFailureListener(this, 1))
    }

    companion object {
        // Static entry points of the merged lambda classes (TvMultiHandler, TvCanaisInvoker,
        // TvCanaisFailureListener, SuccessDispatcher, DispatchClickListener, TvDispatchTask).

        /** Categories arrived; the channels read (already running) is consumed only now. */
        @JvmStatic
        fun onCategoriesLoaded(activity: TvCanaisActivity, chDoc: Task<*>, catSnap: DocumentSnapshot): Any {
            val catList = (catSnap.get("categoriesData") as? List<*>) ?: emptyList<Any>()
            // Entries that are not maps or lack a string id are dropped, and a missing name
            // becomes "", which sorts first. The sort ignores case, so "apple" comes before
            // "Banana".
            activity.categories = catList.mapNotNull { raw ->
                val m = raw as? Map<*, *> ?: return@mapNotNull null
                val id = m["id"] as? String ?: return@mapNotNull null
                val name = m["name"] as? String ?: ""
                ChannelCategory(id = id, name = name)
            }.sortedBy { it.name.lowercase() }

            // The cast holds because the task comes from DocumentReference.get(), whose result is
            // a DocumentSnapshot.
            @Suppress("UNCHECKED_CAST")
            (chDoc as Task<DocumentSnapshot>).addOnSuccessListener(SuccessDispatcher(TvCanaisInvoker(activity, 0), 3))
                .addOnFailureListener(TvCanaisFailureListener(activity, 0))
            return Unit
        }

        @JvmStatic
        fun onChannelsLoaded(activity: TvCanaisActivity, chSnap: DocumentSnapshot): Any {
            // Parses channelsData in the same tolerant way, but a missing name falls back to the
            // id.
            val raw = (chSnap.get("channelsData") as? List<*>) ?: emptyList<Any>()
            activity.allChannels = raw.mapNotNull { r ->
                val m = r as? Map<*, *> ?: return@mapNotNull null
                val id = m["id"] as? String ?: return@mapNotNull null
                val name = m["name"] as? String ?: id
                val logoUrl = m["logoUrl"] as? String ?: ""
                val categoryId = m["categoryId"] as? String ?: ""
                val categoryName = m["categoryName"] as? String ?: ""
                // Two key spellings are accepted. A missing flag means not premium, and a missing
                // availability flag means available, so such channels are kept.
                val isPremium = m["isPremium"] as? Boolean ?: (m["premium"] as? Boolean ?: false)
                val isAvailable = m["isAvailable"] as? Boolean ?: (m["available"] as? Boolean ?: true)

                // The first non-null of the four keys wins. If that value is neither a list nor a
                // string, the channel gets no URLs, even when a later key holds valid ones.
                val urlsAny = m["streamUrls"] ?: m["urls"] ?: m["streams"] ?: m["stream"]
                // A string is split on newline, comma or semicolon and trimmed, so "a, b;\nc"
                // gives [a, b, c]. Blank pieces are dropped.
                val streamUrls = when (urlsAny) {
                    is List<*> -> urlsAny.mapNotNull { it as? String }.map { it.trim() }.filter { it.isNotBlank() }
                    is String -> urlsAny
                        .split('\n', ',', ';')
                        .map { it.trim() }
                        .filter { it.isNotBlank() }
                    else -> emptyList()
                }

                // Unavailable channels are built and then removed by the filter that follows.
                Channel(
                    id = id,
                    name = name,
                    logoUrl = logoUrl,
                    streamUrls = streamUrls,
                    categoryId = categoryId,
                    categoryName = categoryName,
                    isPremium = isPremium,
                    isAvailable = isAvailable
                )
            }.filter { it.isAvailable }

            // Chips are rebuilt before filtering so the chip row and the grid reflect the same
            // load.
            activity.buildCategoryChips()
            activity.applyFilter()
            return Unit
        }

        @JvmStatic
        fun onChannelsLoadFailed(activity: TvCanaisActivity, e: Exception) = activity.adapter.submitList(emptyList())

        @JvmStatic
        fun onLoadFailed(activity: TvCanaisActivity, e: Exception) = activity.adapter.submitList(emptyList())

        @JvmStatic
        fun onChannelClicked(activity: TvCanaisActivity, channel: Channel): Any {
            activity.onCardClick(channel)
            return Unit
        }

        @JvmStatic
        fun onCategorySelected(activity: TvCanaisActivity, categoryId: String?, view: View) {
            // Has the same effect as a chip's own click listener. A null id means all channels.
            activity.currentCategoryId = categoryId
            activity.applyFilter()
        }

        @JvmStatic
        fun focusFirstChannel(activity: TvCanaisActivity) = activity.focusFirstChannel()

        @JvmStatic
        fun forwardCategoriesResult(callback: TvCanaisInvoker, value: Any?) {
            // Passes the value straight to the callback's invoke.
            callback.invoke(value)
        }

        @JvmStatic
        fun forwardChannelsResult(callback: TvMultiHandler, value: Any?) {
            callback.invoke(value)
        }
    }

    private fun buildCategoryChips() {
        chipGroup.removeAllViews()

        // "Todos"
        addChip(label = "Todos", categoryId = null)

        // categorias
        categories.forEach { cat ->
            addChip(label = cat.name, categoryId = cat.id)
        }

        // seleciona "Todos" por padrão
        (chipGroup.getChildAt(0) as? Chip)?.isChecked = true
    }

    private fun addChip(label: String, categoryId: String?) {
        val chip = Chip(this).apply {
            text = label
            isCheckable = true
            isClickable = true
            isFocusable = true
            isFocusableInTouchMode = true
            layoutParams = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Each chip captures its own id, so a tap sets the filter and refreshes the grid at
            // once.
            setOnClickListener {
                currentCategoryId = categoryId
                applyFilter()
            }
        }
        chipGroup.addView(chip)
    }

    private fun applyFilter() {
        val filtered = if (currentCategoryId == null) allChannels else allChannels.filter { it.categoryId == currentCategoryId }
        val sorted = filtered.sortedBy { it.name.lowercase() }

        adapter.submitList(sorted)
        // Posting waits until the new list is laid out. Before that, position 0 has no view and
        // the focus call does nothing.
        recycler.post { focusFirstChannel() }
    }

    private fun focusFirstChannel() {
        recycler.layoutManager?.findViewByPosition(0)?.requestFocus()
    }

    // -----------------------------
    // Clique no canal
    // -----------------------------

    private fun onCardClick(ch: Channel) {
        // putExtra needs Channel to be Parcelable or Serializable for this overload to compile.
        startActivity(
            Intent(this, TvChannelDetailsActivity::class.java)
                .putExtra("channel", ch)
        )
    }
}
