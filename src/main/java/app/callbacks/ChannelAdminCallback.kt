/*
 * One function object whose meaning depends on mode: 0 edits a category, 1 asks before deleting
 * one, 2 checks the admin role and builds the screen, 3 follows a save, 4 parses the channels
 * document, and any other value opens a channel dialog. Mode 2 creates more instances, with mode 5
 * for list item clicks and mode 4 for the loaded channels. All state lives on the activity
 * (channels, adapter, recyclerView, searchField). Modes 3 and 4 rely on fields that mode 2
 * assigns, so mode 2 must run first.
 */
package app.callbacks

import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.jalritra.app.R
import com.jalritra.plus.ChannelAdminActivity
import com.jalritra.plus.model.Canal
import com.jalritra.plus.model.CanalCategoria
import app.chips.SortComparator
import app.ads.CallbackDispatcher
import app.ads.DispatchAction2
import androidx.appcompat.app.AlertDialog

/**
 * The type p1 must have depends on mode, and a mismatch throws ClassCastException at the cast. The
 * Any return type is met by returning Unit.
 */
class ChannelAdminCallback(val activity: ChannelAdminActivity, val mode: Int) : (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        when (mode) {
            0 -> { val cat = p1 as CanalCategoria; activity.showCategoryDialog(cat) {} }
            // A null negative listener only dismisses the dialog; the positive button goes to
            // DialogClickHandler with the chosen category.
            1 -> { val cat = p1 as CanalCategoria; AlertDialog.Builder(activity).setTitle("Excluir Categoria?").setMessage("Tem certeza que deseja excluir a categoria '${cat.name}'?").setPositiveButton("Excluir", DialogClickHandler(1, activity, cat)).setNegativeButton("Cancelar", null).show() }
            // Role comes from the "role" field of the "data" map and defaults to "user"; any value
            // other than "admin" shows a toast and closes the screen. Otherwise the list adapter
            // starts with the current, possibly empty, channels, and the category spinner holds
            // only "Todas" at index 0. Two documents are then requested from the "config"
            // collection: "channel_categories", whose result goes to onCategoriesLoaded, and
            // "channels", whose success reaches a mode-4 instance.
            2 -> { val doc = p1 as DocumentSnapshot; val user = doc.get("data") as? Map<*, *>; val role = user?.get("role") as? String ?: "user"; if (role != "admin") { Toast.makeText(activity, "Acesso negado", Toast.LENGTH_SHORT).show(); activity.finish() } else { activity.recyclerView = activity.findViewById<RecyclerView>(R.id.recyclerViewAdminChannels); activity.recyclerView!!.setLayoutManager(LinearLayoutManager(activity)); activity.adapter = AdminListAdapter(activity.channels, ChannelAdminCallback(activity, 5)); activity.recyclerView!!.setAdapter(activity.adapter); activity.searchField = activity.findViewById<EditText>(R.id.editSearchChannel); val spinner = activity.findViewById<Spinner>(R.id.spinnerCategoryFilter); val adapter = ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item); adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); spinner.setAdapter(adapter); adapter.add("Todas"); spinner.setSelection(0); spinner.setOnItemSelectedListener(SpinnerSelectionListener(activity, 0)); activity.searchField!!.addTextChangedListener(ActivityTextWatcher(activity, 1)); activity.findViewById<FloatingActionButton>(R.id.fabAddChannel).setOnClickListener(ChannelAdminClickListener(activity, 3)); val onCategoriesLoaded = DispatchAction2(4, adapter, activity); FirebaseFirestore.getInstance().collection("config").document("channel_categories").get().addOnSuccessListener(TaskSuccessListener(CallbackDispatcher(5, activity, onCategoriesLoaded), 18)).addOnFailureListener(FailureHandler3(1, activity, onCategoriesLoaded)); FirebaseFirestore.getInstance().collection("config").document("channels").get().addOnSuccessListener(TaskSuccessListener(ChannelAdminCallback(activity, 4), 20)).addOnFailureListener(ChannelFailureHandler(activity, 1)); activity.findViewById<FloatingActionButton>(R.id.btnManageCategories).setOnClickListener(ChannelAdminClickListener(activity, 4)); activity.findViewById<FloatingActionButton>(R.id.btnSwapCdn3).setOnClickListener(ChannelAdminClickListener(activity, 5)); activity.findViewById<FloatingActionButton>(R.id.btnSwapHttpsToHttp).setOnClickListener(ChannelAdminClickListener(activity, 6)); activity.findViewById<FloatingActionButton>(R.id.btnSwapLogoDomain).setOnClickListener(ChannelAdminClickListener(activity, 0)); activity.findViewById<FloatingActionButton>(R.id.btnAutoSwap24h).setOnClickListener(ChannelAdminClickListener(activity, 1)); activity.findViewById<FloatingActionButton>(R.id.btnAutoSwapLogoDomain).setOnClickListener(ChannelAdminClickListener(activity, 2)) } }
            // Reapplies the current search text so the list reflects the saved data; searchField
            // must already be set by mode 2.
            3 -> { Toast.makeText(activity, "Canais salvos!", Toast.LENGTH_SHORT).show(); activity.filterChannels(activity.searchField!!.getText().toString()) }
            // Entries that are not maps or lack a string id are skipped, and name falls back to
            // id. Streams come from the first non-null key among streamUrls, urls, streams and
            // stream. A list keeps trimmed non-empty strings, while a string is split on comma,
            // semicolon and newline, so "a.m3u8; b.m3u8,," gives two URLs. Any other type gives an
            // empty list without trying later keys. Availability defaults to true and premium or
            // adult to false. The sorted result replaces the channel list and the adapter items,
            // followed by a full refresh.
            4 -> { val doc = p1 as DocumentSnapshot; val channelsData = doc.get("channelsData"); val list = mutableListOf<Canal>(); (channelsData as? List<*>)?.forEach { entry -> val channel = entry as? Map<*, *> ?: return@forEach; val id = channel["id"] as? String ?: return@forEach; val name = channel["name"] as? String ?: id; val logo = channel["logoUrl"] as? String ?: ""; val streams = (channel["streamUrls"] ?: channel["urls"] ?: channel["streams"] ?: channel["stream"]).let { rawStreams -> when (rawStreams) { is List<*> -> rawStreams.mapNotNull { url -> url as? String }.map { url -> url.trim() }.filter { url -> url.isNotEmpty() }; is String -> rawStreams.split(',', ';', '\n').map { url -> url.trim() }.filter { url -> url.isNotEmpty() }; else -> emptyList() } }; val categoryId = channel["categoryId"] as? String ?: ""; val categoryName = channel["categoryName"] as? String ?: ""; val premium = channel["isPremium"] as? Boolean ?: (channel["premium"] as? Boolean ?: false); val available = channel["isAvailable"] as? Boolean ?: (channel["available"] as? Boolean ?: true); val usarExo = channel["usarExoplayer"] as? Boolean ?: false; val idApi = channel["idApi"] as? String; val adult = channel["isAdult"] as? Boolean ?: (channel["adult"] as? Boolean ?: false); list.add(Canal(id, idApi, name, logo, streams, categoryId, categoryName, premium, available, usarExo, false, null, adult)) }; activity.channels = list.sortedWith(SortComparator(7)).toCollection(ArrayList()); activity.adapter.items = activity.channels; activity.adapter.notifyDataSetChanged() }
            else -> { val canal = p1 as Canal; activity.showChannelDialog(canal) }
        }
        return Unit
    }
}
