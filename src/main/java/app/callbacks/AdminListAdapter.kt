/*
 * Shows one of three admin lists in a RecyclerView: master codes (mode 0), channels (mode 1) or
 * users (any other mode), fixed by whichever constructor is used. The private mode decides both
 * which view holder onCreateViewHolder inflates and which branch of onBindViewHolder fills it. ref
 * keeps the activity or callback that row clicks go to, and each branch casts it back to the type
 * its constructor took. Channel and user holders receive the adapter itself, so their click
 * handlers reach ref through the holder. Assigning items does not notify the RecyclerView, so a
 * caller that replaces the list must call a notify method itself.
 */
package app.callbacks

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.jalritra.app.R
import com.jalritra.plus.AdminMasterCodesActivity
import com.jalritra.plus.model.Canal
import com.jalritra.plus.repository.AdminUser
import app.feed.ChannelViewHolder
import app.feed.UserViewHolder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.min

class AdminListAdapter private constructor(
    private val mode: Int,
    var items: List<Any>,
    private val ref: Any
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Master-code mode starts with an empty list, so no rows show until items is assigned and the
     * adapter is notified.
     */
    constructor(activity: AdminMasterCodesActivity) : this(0, ArrayList(), activity)

    // Canal mode
    constructor(channels: List<Any>, listener: ChannelAdminCallback) : this(1, channels, listener)

    // Usuário mode
    constructor(onClick: PremiumErrorCallback) : this(2, emptyList<Any>(), onClick)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (mode) {
            0 -> MasterCodeViewHolder(ref as AdminMasterCodesActivity, LayoutInflater.from(parent.context).inflate(R.layout.item_master_code, parent, false))
            // Canal mode
            1 -> ChannelViewHolder(this, LayoutInflater.from(parent.context).inflate(R.layout.item_admin_channel, parent, false))
            // Usuário mode
            else -> UserViewHolder(this, LayoutInflater.from(parent.context).inflate(R.layout.item_admin_user, parent, false))
        }
    }

    override fun getItemCount(): Int = when (mode) { 0 -> items.size; 1 -> items.size; else -> items.size }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (mode) {
            0 -> {
                val vh = holder as MasterCodeViewHolder
                // In mode 0 every item must be a MasterCode, or this cast throws
                // ClassCastException.
                val c = items[position] as MasterCode
                val activity = vh.activity
                vh.codeText.text = c.code
                val statusTxt = if (c.enabled) "Ativo" else "Desativado"
                // Prepare optional validUntil line
                val validUntilShort: String? = c.validUntil?.takeIf { it.isNotBlank() }?.let { vu -> vu.substring(0, min(10, vu.length)) }
                // Prepare optional createdAt line
                val createdShort: String? = c.createdAt?.takeIf { it.isNotBlank() }?.let { ca -> ca.substring(0, min(10, ca.length)) }

                // For example, 3 remaining of 10 credits, 7 users, 30 days and enabled gives "3/10
                // restantes · 7 usuários · 30 dias · Ativo".
                val baseLine = "${c.remainingCredits}/${c.totalCredits} restantes · ${c.distinctUsers} usuários · ${c.creditDurationDays} dias · $statusTxt"

                // The second line keeps only the first 10 characters of each date string, so a
                // 25-character value is cut to 10 and an 8-character one stays whole; null or
                // blank dates are left out.
                val sb = StringBuilder()
                if (createdShort != null) {
                    sb.append("Criado em ").append(createdShort)
                }
                if (validUntilShort != null) {
                    // The separator is added only when the creation part is already present, so a
                    // lone validity date has no leading " · ".
                    if (sb.isNotEmpty()) sb.append(" · ")
                    sb.append("Válido até ").append(validUntilShort)
                }
                val secondary = sb.toString()

                // The text gets a second line only when at least one date was present.
                vh.infoText.text = if (secondary.isNotEmpty()) "$baseLine\n$secondary" else baseLine

                // Listeners are set again on every bind so that a recycled holder acts on the code
                // now shown, not on one bound earlier.
                vh.copyButton.setOnClickListener {
                    val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    clipboard.setPrimaryClip(ClipData.newPlainText("master_code", c.code))
                    Toast.makeText(activity, "Copiado", Toast.LENGTH_SHORT).show()
                }
                vh.editButton.setOnClickListener { (activity as AdminMasterCodesActivity).showEditMasterCodeDialog(c) }
                vh.toggleButton.setOnClickListener { (activity as AdminMasterCodesActivity).doToggleCode(c) }
                vh.deleteButton.setOnClickListener { (activity as AdminMasterCodesActivity).doDeleteCode(c) }
            }
            // Channel bind
            1 -> {
                val vh = holder as ChannelViewHolder
                val p = items[position] as Canal
                vh.channelName.text = p.name
                Glide.with(vh.itemView).load(p.logoUrl).into(vh.channelLogo)

                // The holder's adapter reference is this adapter, so the click reaches the
                // ChannelAdminCallback stored in ref with this row's channel.
                val adapter = vh.adapter
                vh.editButton.setOnClickListener {
                    (adapter.ref as ChannelAdminCallback).invoke(p)
                }
            }
            // User bind
            else -> {
                val vh = holder as UserViewHolder
                val d = items[position] as AdminUser
                vh.name.text = d.nome
                vh.email.text = d.email
                vh.avatar.setImageResource(android.R.drawable.sym_def_app_icon)
                // Flags build the badge in a fixed order, e.g. premium plus blocked gives "Premium
                // · Bloqueado".
                val tags = mutableListOf<String>()
                if (d.premium) tags.add("Premium")
                if (d.disabled) tags.add("Desativada")
                if (d.blocked) tags.add("Bloqueado")
                // Every optional view is set to VISIBLE or GONE on each bind, so a recycled row
                // never keeps text or visibility from an earlier user.
                if (tags.isNotEmpty()) { vh.badge.text = tags.joinToString(" · "); vh.badge.visibility = View.VISIBLE }
                else vh.badge.visibility = View.GONE

                val codigo = d.referralCode?.takeIf { it.isNotBlank() }
                if (codigo != null) {
                    vh.referralCode.text = "Código: $codigo"
                    vh.referralCode.visibility = View.VISIBLE
                } else {
                    vh.referralCode.visibility = View.GONE
                }

                val versionName = d.appVersion?.takeIf { it.isNotBlank() }
                val versionCode = d.appVersionCode
                // The line shows when either part exists: a blank name with code 42 gives "Versão:
                // -- (42)", and a name with no code gets no suffix.
                if (versionName != null || versionCode != null) {
                    val displayName = versionName ?: "--"
                    val suffix = versionCode?.let { " ($it)" } ?: ""
                    vh.appVersion.text = "Versão: $displayName$suffix"
                    vh.appVersion.visibility = View.VISIBLE
                } else {
                    vh.appVersion.visibility = View.GONE
                }

                val premiumUntil = d.premiumUntilMillis
                // The end date is shown only for premium users with a stored value, read as epoch
                // milliseconds and formatted day/month/year.
                if (d.premium && premiumUntil != null) {
                    val formatted = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date(premiumUntil))
                    vh.premiumUntil.text = "Premium até $formatted"
                    vh.premiumUntil.visibility = View.VISIBLE
                } else {
                    vh.premiumUntil.visibility = View.GONE
                }

                val createdAt = d.createdAtMillis
                if (createdAt != null) {
                    val formattedDate = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(Date(createdAt))
                    vh.createdAt.text = "Criado em $formattedDate"
                    vh.createdAt.visibility = View.VISIBLE
                } else {
                    vh.createdAt.visibility = View.GONE
                }

                // Blocked or disabled users are drawn at half opacity.
                vh.itemView.alpha = if (d.blocked || d.disabled) 0.5f else 1f
                val adapter = vh.adapterRef
                // A row tap passes this user to the PremiumErrorCallback held in ref.
                vh.itemView.setOnClickListener { (adapter.ref as PremiumErrorCallback).invoke(d) }
            }
        }
    }
}
