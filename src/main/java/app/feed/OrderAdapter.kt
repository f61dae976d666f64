/*
 * Drives three unrelated list screens from one RecyclerView adapter, chosen by the constructor
 * used. Mode 0 binds grouped admin requests with approve, deny and remove buttons. Mode 1 binds
 * the user's own orders with a boost button. Mode 2 binds player settings rows for a
 * PlayerControlView. The untyped fields are reinterpreted by casts in each mode, so counting,
 * holder creation and binding all branch on the same viewType.
 */
package app.feed

import android.graphics.drawable.Drawable
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.callbacks.OrderActionDialog as AdminOrderCallback
import app.callbacks.ClickActionListener
import app.callbacks.MyOrdersActionCallback
import androidx.media3.common.Player as CommandCapablePlayer
import androidx.media3.ui.PlayerControlView as PlayerSettings
import app.player.PlayerSettingsHolder
import com.bumptech.glide.Glide
import com.jalritra.app.R
import com.jalritra.plus.tv.TvClickAction
import java.text.SimpleDateFormat
import java.util.Date
import java.util.LinkedHashSet
import java.util.Locale

/**
 * Callers of modes 0 and 1 assign items after construction; mode 2 receives its rows in the
 * constructor.
 */
class OrderAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Fixed per instance and the only switch used; the viewType parameter of onCreateViewHolder is
     * ignored.
     */
    @JvmField val viewType: Int
    /**
     * Holds a List of GroupedRequest in mode 0, a List of BoostRequest in mode 1 and an Array of
     * titles in mode 2. The empty default gives a count of zero until a list is assigned.
     */
    @JvmField var items: Any = emptyList<Any>()
    /**
     * Holds the approve callback in modes 0 and 1. In mode 2 it is the subtitle array, indexed
     * like the titles.
     */
    @JvmField val labels: Any
    /**
     * Holds the deny callback in modes 0 and 1. In mode 2 it holds one optional drawable per title
     * position.
     */
    @JvmField val icons: Any
    /**
     * Holds the remove callback in mode 0 and the set of orderIds currently boosting in mode 1. In
     * mode 2 it holds the PlayerControlView.
     */
    @JvmField val boostedIds: Any

    constructor(onApprove: MyOrdersActionCallback, onDeny: MyOrdersActionCallback) : super() {
        this.viewType = 1
        this.labels = onApprove
        this.icons = onDeny
        this.boostedIds = LinkedHashSet<String>()
    }

    constructor(settingsAdapter: PlayerSettings, playerSettingsAdapter: Array<String>, icons: Array<Drawable?>) : super() {
        this.viewType = 2
        this.boostedIds = settingsAdapter
        this.items = playerSettingsAdapter
        // Subtitles start all null, so every row hides its subtitle until an entry of this array
        // is filled.
        this.labels = arrayOfNulls<String>(playerSettingsAdapter.size)
        // Must have at least as many entries as the titles, because binding reads it at the same
        // position.
        this.icons = icons
    }

    constructor(approve: AdminOrderCallback, deny: AdminOrderCallback, remove: AdminOrderCallback) : super() {
        this.viewType = 0
        this.labels = approve
        this.icons = deny
        this.boostedIds = remove
    }

    /**
     * Only valid in mode 2, since it casts boostedIds to the control view. Without a player it
     * returns false for every position. Positions 0 and 1 depend on the player reporting the given
     * commands, and any later position is always enabled.
     */
    fun isEnabled(position: Int): Boolean {
        val adapter = boostedIds as PlayerSettings
        val cap = adapter.player ?: return false

        return when (position) {
            0 -> (cap as CommandCapablePlayer).isCommandAvailable(13)
            1 -> (cap as CommandCapablePlayer).isCommandAvailable(30) && (adapter.player as CommandCapablePlayer).isCommandAvailable(29)
            else -> true
        }
    }

    /**
     * Mode 2 counts the title array; in modes 0 and 1, items must be a List or the cast throws.
     */
    override fun getItemCount(): Int {
        return when (viewType) {
            0 -> (items as List<*>).size
            1 -> (items as List<*>).size
            else -> (items as Array<*>).size
        }
    }

    /**
     * Position-based ids only in mode 2; the other modes return RecyclerView's default id.
     */
    override fun getItemId(position: Int): Long {
        if (this.viewType != 2) return super.getItemId(position)
        return position.toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (this.viewType) {
            0 -> {
                val inflate1 = LayoutInflater.from(parent.context).inflate(R.layout.item_admin_order, parent, false)
                // The holder keeps this adapter so its click listeners can reach the stored
                // callbacks.
                return RequestViewHolder(this, inflate1)
            }
            1 -> {
                val inflate2 = LayoutInflater.from(parent.context).inflate(R.layout.item_order, parent, false)
                return BoostRequestViewHolder(inflate2)
            }
            else -> {
                val adapter = boostedIds as PlayerSettings
                // Inflates with the control view's context rather than the parent's.
                val view = LayoutInflater.from(adapter.context).inflate(R.layout.exo_styled_settings_list_item, parent, false)
                return PlayerSettingsHolder(adapter, view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (this.viewType) {
            0 -> {
                val requestViewHolder = holder as RequestViewHolder
                val req = (items as List<GroupedRequest>)[position]

                val adapter = requestViewHolder.adapter
                val posterImage: ImageView = requestViewHolder.posterImage
                val premiumBadgeText: View = requestViewHolder.premiumBadgeText
                val reasonText: TextView = requestViewHolder.reasonText
                val statusText: TextView = requestViewHolder.statusText
                val requesterText: TextView = requestViewHolder.requesterText
                val dateText: TextView = requestViewHolder.dateText
                val titleText: TextView = requestViewHolder.titleText

                val denialReason = req.denialReason
                val summary = req.statusSummary // "pendente" | "negado" | "adicionado" | "misto"
                val requesterSummary = req.requesterSummary

                // A null title shows a fixed placeholder label.
                titleText.text = req.title ?: "(sem título)"

                // Any mediaType other than "movie", ignoring case, is labelled as a series. For
                // example, a null year with count 3 and boosts 5 yields "Filme · — · 3 pedidos · 🔥
                // 5".
                val typeLabel = if (req.mediaType.lowercase() == "movie") "Filme" else "Série"
                val yearLabel = req.year ?: "—"
                requestViewHolder.metaText.text = "$typeLabel · $yearLabel · ${req.count} pedidos · 🔥 ${req.boosts}"

                // Both text and visibility are reset in each branch because holders are recycled
                // and would otherwise keep a previous row's values.
                if (requesterSummary.isNullOrBlank()) {
                    requesterText.visibility = View.GONE
                    requesterText.text = ""
                } else {
                    requesterText.visibility = View.VISIBLE
                    requesterText.text = "Por: $requesterSummary"
                }

                premiumBadgeText.visibility = if (req.hasPremium) View.VISIBLE else View.GONE

                // Matching is exact and case-sensitive, and any other value, including null, shows
                // the mixed status.
                statusText.text = when (summary) {
                    "pendente" -> "Status: pendente"
                    "negado" -> "Status: negado"
                    "adicionado" -> "Status: adicionado"
                    else -> "Status: misto"
                }

                // The reason appears only for a denied summary, compared ignoring case, with a
                // non-blank reason.
                if (summary.equals("negado", ignoreCase = true) && !denialReason.isNullOrBlank()) {
                    reasonText.visibility = View.VISIBLE
                    reasonText.text = "Motivo: $denialReason"
                } else {
                    reasonText.visibility = View.GONE
                    reasonText.text = ""
                }

                val poster = req.posterPath
                // A null poster passes null to Glide, which then shows the gray placeholder.
                val url = if (poster != null) "https://image.tmdb.org/t/p/w185$poster" else null

                Glide.with(posterImage.context)
                    .load(url)
                    .placeholder(android.R.color.darker_gray)
                    .into(posterImage)

                // A null or non-positive timestamp hides the date line; otherwise the millisecond
                // value is formatted in the device locale.
                val latestTs = req.latestTs ?: 0L
                if (latestTs > 0L) {
                    val time = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
                        .format(Date(latestTs))
                    dateText.text = "Último pedido: $time"
                    dateText.visibility = View.VISIBLE
                } else {
                    dateText.text = ""
                    dateText.visibility = View.GONE
                }

                val btnApprove = requestViewHolder.approveButton
                // Listeners are rebuilt on every bind so each button refers to this row's request.
                // The same request goes out with a different code, 0, 1 or 2, per button.
                btnApprove.setOnClickListener(RequestActionClickListener(adapter, req, 0))
                val btnDeny = requestViewHolder.denyButton
                btnDeny.setOnClickListener(RequestActionClickListener(adapter, req, 1))
                val btnRemove = requestViewHolder.removeButton
                btnRemove.setOnClickListener(RequestActionClickListener(adapter, req, 2))
            }
            1 -> {
                val boostHolder = holder as BoostRequestViewHolder
                val order = (items as List<BoostRequest>)[position]

                val posterImage: ImageView = boostHolder.posterImage
                val reasonText: TextView = boostHolder.reasonText
                val boostButton: Button = boostHolder.boostButton

                val status = order.status
                val denialReason = order.denialReason

                // Without a title, the contentId is shown instead.
                boostHolder.titleText.text = order.title ?: "TMDB #${order.contentId}"
                // Only non-null parts are joined, so a null year with mediaType "tv" gives "tv",
                // and both null give empty text.
                boostHolder.metaText.text = listOfNotNull(order.year, order.mediaType).joinToString(" • ")
                boostHolder.statusText.text = status

                if (status.equals("negado", ignoreCase = true) && !denialReason.isNullOrBlank()) {
                    reasonText.visibility = View.VISIBLE
                    reasonText.text = "Motivo: $denialReason"
                } else {
                    reasonText.visibility = View.GONE
                    reasonText.text = ""
                }

                // createdAt is handed to the platform DateFormat with a fixed pattern.
                boostHolder.dateText.text = DateFormat.format("dd/MM/yyyy HH:mm", order.createdAt)

                val poster = order.posterPath
                val url = if (poster != null) "https://image.tmdb.org/t/p/w342$poster" else null

                Glide.with(posterImage.context)
                    .load(url)
                    .placeholder(android.R.color.darker_gray)
                    .into(posterImage)

                // The count is shown after a leading space.
                boostHolder.boostText.text = " " + order.boosts

                // Only pending orders, ignoring case, get a boost button. An order already in
                // boostedIds shows a disabled, half-transparent button with the in-progress label.
                // The listener receives that flag, this adapter and the order.
                if (status.equals("pendente", ignoreCase = true)) {
                    boostButton.visibility = View.VISIBLE
                    val isBoosting = (boostedIds as LinkedHashSet<*>).contains(order.orderId)
                    boostButton.isEnabled = !isBoosting
                    boostButton.alpha = if (isBoosting) 0.5f else 1f
                    boostButton.text = if (isBoosting) "Impulsionando…" else "Impulsionar"
                    boostButton.setOnClickListener(TvClickAction(isBoosting, this, order))
                } else {
                    boostButton.visibility = View.GONE
                    // Clearing the listener keeps a recycled hidden button from acting on an
                    // earlier order.
                    boostButton.setOnClickListener(null)
                }

                // The more button always gets a listener with code 21 and this order, whatever the
                // status.
                boostHolder.moreButton.setOnClickListener(ClickActionListener(21, order, this))
            }
            else -> {
                val settingsHolder = holder as PlayerSettingsHolder

                // Funcionalidade de desabilitar itens se necessário
                if (isEnabled(position)) {
                    // Enabled rows fill the width and wrap their height.
                    settingsHolder.itemView.layoutParams = RecyclerView.LayoutParams(-1, -2)
                } else {
                    // Disabled rows get zero size, so they take no space but still count as items.
                    settingsHolder.itemView.layoutParams = RecyclerView.LayoutParams(0, 0)
                }

                val titleView: TextView = settingsHolder.titleView
                val iconView: ImageView = settingsHolder.iconView
                val subtitleView: TextView = settingsHolder.subtitleView

                // Titles and subtitles are read at the same position, so both arrays must stay the
                // same length.
                titleView.text = (items as Array<String>)[position]
                val label = (labels as Array<String?>)[position]

                if (label == null) {
                    subtitleView.visibility = View.GONE
                } else {
                    subtitleView.visibility = View.VISIBLE
                    subtitleView.text = label
                }

                val icon = (icons as Array<Drawable?>)[position]
                // A null icon hides the image view; a non-null one is set as its drawable.
                if (icon == null) {
                    iconView.visibility = View.GONE
                } else {
                    iconView.setImageDrawable(icon)
                }
            }
        }
    }
}
