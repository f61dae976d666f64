/*
 * Lists referral invites, each row showing the invitee and a status with an optional reason.
 * submit replaces the whole list and redraws every row. Invitee names are fetched asynchronously
 * through resolveName. A view tag lets only the answer for the row's current invitee change its
 * text.
 */
package app.callbacks

import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalritra.app.R
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

class ReferralInviteAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Callers should change this list through submit, which also redraws the list.
     */
    val items = mutableListOf<ReferralInvite>()

    fun submit(newData: List<ReferralInvite>) {
        items.clear()
        items += newData
        notifyDataSetChanged()
        Log.d("ReferralActivity", "Adapter submit: size=${items.size}")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_referral_invite, parent, false)
        return InviteViewHolder(v)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as InviteViewHolder
        val item = items[position]
        val invitee = item.inviteeUid
        // The tag is set before the lookup starts; the callback writes only if the tag still
        // matches, so a late answer for a recycled row is dropped.
        vh.inviteeText.tag = invitee
        if (invitee != null && !invitee.isBlank()) {
            // The raw uid is shown as a placeholder until a name arrives.
            vh.inviteeText.text = "Indicado: $invitee"
            resolveName(invitee) { name -> if (vh.inviteeText.tag == invitee) vh.inviteeText.text = "Indicado: $name" }
        } else {
            vh.inviteeText.text = "Indicado: \u2014"
        }
        // Traduz os status conhecidos; os demais aparecem como vieram
        val status = when (item.status.lowercase(Locale.ROOT)) {
            "activated" -> "Ativado"
            "pending" -> "Pendente"
            "denied" -> "Negado"
            else -> item.status
        }
        val detail = item.reason
        val suffix = if (detail != null && !detail.isBlank()) " ($detail)" else ""
        // Status matching ignores case, and a non-blank reason is added in parentheses, e.g.
        // "denied" with reason "x" gives "Status: Negado (x)".
        vh.statusText.text = "Status: $status$suffix"
    }

    override fun getItemCount(): Int = items.size

    /**
     * Calls back with the invitee's display name; UserRoleLookup answers from nameCache or reads
     * users/{uid}.
     */
    fun resolveName(uid: String, onName: (String) -> Unit) {
        // The looked-up value is cast to String before reaching onName, so a non-String answer
        // throws.
        UserRoleLookup(2, this, ReferralInviteAdapter::class.java, "resolveName", "resolveName(Ljava/lang/String;Lkotlin/jvm/functions/Function1;)V", 0, 0)
            .invoke(uid, { name: Any? -> onName(name as String) })
    }

    /**
     * nameCache is static and concurrent, so names stay cached across adapter instances and can be
     * written from other threads.
     */
    companion object {
        // cache de nomes em memória
        @JvmField
        val nameCache = ConcurrentHashMap<String, String>()
    }
}
