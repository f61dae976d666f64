/*
 * Handles the admin screen's buttons and picks one action from the mode given at construction.
 * Modes 0 to 2 open input dialogs whose Aplicar buttons pass the typed text to
 * DialogConfirmListener or LogoUpdateClickListener. Mode 3 opens the activity's channel dialog
 * with null, and mode 4 shows a category-management dialog backed by MediaListAdapter. Mode 5 and
 * every other value rewrite all channels in one pass. Each of those builds new Canal copies,
 * replaces activity.channels, points activity.adapter at the new list, refreshes it and calls
 * saveChannels, so the change is shown and then stored.
 */
package app.callbacks

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalritra.app.R
import com.jalritra.plus.ChannelAdminActivity
import com.jalritra.plus.model.Canal
import app.download.MediaListAdapter

/**
 * One listener class serves several buttons: mode is fixed when a button is wired and selects a
 * single branch of onClick.
 */
class ChannelAdminClickListener(
    val activity: ChannelAdminActivity,
    val mode: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        val activity = activity
        when (mode) {
            0 -> {
                val layout = LinearLayout(activity).apply {
                    // Orientation 1 is LinearLayout.VERTICAL, so the input fields stack top to
                    // bottom inside the 32-pixel padding.
                    orientation = 1
                    setPadding(32, 32, 32, 0)
                }
                // view2 holds the text to find and view3 its replacement. Both reach
                // DialogConfirmListener with the constant 1, and it runs only when Aplicar is
                // pressed.
                val view2 = EditText(activity).apply {
                    hint = "De (ex.: http://embedtv.digital/assets/images/24h.png)"
                    setText("")
                }
                layout.addView(view2)
                val view3 = EditText(activity).apply {
                    hint = "Para (ex.: http://embedtv.best/assets/images/24h.png)"
                    setText("")
                }
                layout.addView(view3)
                AlertDialog.Builder(activity)
                    .setTitle("Trocar domínio/URL das imagens")
                    .setView(layout)
                    .setPositiveButton(
                        "Aplicar",
                        DialogConfirmListener(
                            view2,
                            1,
                            view3,
                            activity,
                        ),
                    )
                    .setNegativeButton("Cancelar", null)
                    .show()
                return
            }
            1 -> {
                val layout = LinearLayout(activity).apply {
                    orientation = 1
                    setPadding(32, 32, 32, 0)
                }
                // The field is prefilled with a base domain so the user can confirm without
                // typing. LogoUpdateClickListener reads it with mode 0 here and with mode 1 in the
                // next branch.
                val newDomainInput = EditText(activity).apply {
                    hint = "Novo domínio base (ex.: http://embedtv.best)"
                    setText("http://embedtv.best")
                }
                layout.addView(newDomainInput)
                AlertDialog.Builder(activity)
                    .setTitle("Trocar automaticamente 24h.png (embedtv.digital → novo domínio)")
                    .setView(layout)
                    .setPositiveButton(
                        "Aplicar",
                        LogoUpdateClickListener(
                            mode = 0,
                            input = newDomainInput,
                            activity = activity,
                        ),
                    )
                    .setNegativeButton("Cancelar", null)
                    .show()
                return
            }
            2 -> {
                val layout = LinearLayout(activity).apply {
                    orientation = 1
                    setPadding(32, 32, 32, 0)
                }
                val newDomainInput = EditText(activity).apply {
                    hint = "Novo domínio base (ex.: http://embedtv.best)"
                    setText("http://embedtv.best")
                }
                layout.addView(newDomainInput)
                AlertDialog.Builder(activity)
                    .setTitle("Trocar domínio base das imagens (embedtv.digital → novo domínio)")
                    .setView(layout)
                    .setPositiveButton(
                        "Aplicar",
                        LogoUpdateClickListener(
                            mode = 1,
                            input = newDomainInput,
                            activity = activity,
                        ),
                    )
                    .setNegativeButton("Cancelar", null)
                    .show()
                return
            }
            3 -> {
                // null is passed where a channel would go, and showChannelDialog decides what that
                // opens.
                activity.showChannelDialog(null)
                return
            }
            4 -> {
                val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_manage_categories, null)
                val rv = dialogView.findViewById<RecyclerView>(R.id.recyclerViewCategories)
                val btnAdd = dialogView.findViewById<Button>(R.id.btnAddCategory)

                // The two ChannelAdminCallback instances differ only by mode, 0 and 1, and are
                // given as the adapter's callback and listener.
                var categoryAdapter: MediaListAdapter = MediaListAdapter(
                    categories = activity.categories,
                    callback = ChannelAdminCallback(activity, 0),
                    listener  = ChannelAdminCallback(activity, 1),
                )

                rv.layoutManager = LinearLayoutManager(activity)
                rv.adapter = categoryAdapter

                // The add button receives this same adapter, so ClickActionListener in mode 4 acts
                // on the list shown in this dialog.
                btnAdd.setOnClickListener(ClickActionListener(4, activity, categoryAdapter))

                val dialog = AlertDialog.Builder(activity)
                    .setView(dialogView)
                    .setCancelable(true)
                    .create()
                val categories = activity.categories
                // source is reassigned from activity.categories and notifyDataSetChanged runs just
                // before show, so the dialog opens on the current categories.
                categoryAdapter.source = categories
                categoryAdapter.notifyDataSetChanged()
                dialog.show()
                return
            }
            5 -> {
                val canais = activity.channels
                // Capacity is preset to the channel count because exactly one copy is added per
                // channel.
                val atualizados = ArrayList<Canal>(canais.size)
                for (channel in canais) {
                    val canal = channel as Canal
                    atualizados.add(
                        canal.copy(
                            logoUrl = canal.logoUrl.replace("brasiltv.store", "cdn3.media-host.example", true),
                            streamUrls = canal.streamUrls.map { item ->
                                (item as String).replace(
                                    "brasiltv.store",
                                    "cdn3.media-host.example",
                                    true,
                                )
                            }
                        )
                    )
                }
                // A new list is assigned rather than edited in place. The adapter is then bound to
                // it, refreshed and saved in that order, so the screen and storage match.
                activity.channels = ArrayList(atualizados)
                val items = activity.channels
                val target = activity.adapter
                target.items = items
                target.notifyDataSetChanged()
                activity.saveChannels()
                Toast.makeText(activity, "CDN3 atualizado e salvo", Toast.LENGTH_SHORT).show()
            }
            else -> {
                val canais = activity.channels
                val atualizados = ArrayList<Canal>(canais.size)
                for (channel in canais) {
                    val canal = channel as Canal
                    val url = canal.logoUrl
                    atualizados.add(
                        canal.copy(
                            logoUrl = if (url.startsWith("http://", true))
                                "https://" + url.substring(7)
                            else {
                                url
                            },
                            streamUrls = canal.streamUrls.map { item ->
                                val value = item as String
                                // Each stream URL follows the same rule as the logo, one entry at
                                // a time.
                                if (value.startsWith("http://", true))
                                    "https://" + value.substring(7)
                                else {
                                    value
                                }
                            }
                        )
                    )
                }
                // This follows the same publish order as mode 5: swap in the list, rebind the
                // adapter, refresh, save, then show a toast.
                activity.channels = ArrayList(atualizados)
                val items = activity.channels
                val target = activity.adapter
                target.items = items
                target.notifyDataSetChanged()
                activity.saveChannels()
                Toast.makeText(activity, "HTTPS→HTTP aplicado e salvo", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
