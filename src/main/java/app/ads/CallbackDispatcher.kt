/*
 * Routes many asynchronous results to screen-specific handlers through one function object. Each
 * instance holds an integer kind and two captured values, and invoke casts those values and its
 * single argument to the types that kind expects, then updates the matching activity. Most
 * branches read a Firestore DocumentSnapshot whose "data" map or list drives premium checks, ad
 * loading, admin flags, referral eligibility, order syncing or report lists. Several branches
 * chain further work by attaching success and failure listeners to Firestore tasks, or by starting
 * threads and UI-thread runnables. A kind paired with the wrong captured values or argument throws
 * ClassCastException when invoked.
 */
package app.ads

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast

import app.callbacks.MergedRunnable
import kotlin.NoWhenBranchMatchedException as b0_2
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import app.callbacks.CanaisFailureListener
import app.callbacks.ChannelsLoadCallback
import app.callbacks.VodSourceConfig2 as ContentSourceConfig
import app.callbacks.StoreHelperN as ContentSourceType
import app.callbacks.AdminContentsFailureListener as ContentsFailureListener
import app.callbacks.AdminConfigBinder as ContentsSavedCallback
import app.callbacks.FeedClickListener
import app.callbacks.ItemComparator
import app.callbacks.MasterCodesRunnable
import app.callbacks.OrdersFailureListener
import app.callbacks.OrdersSyncCallback
import app.callbacks.PaymentHistoryItem
import app.callbacks.Report
import app.callbacks.SuccessListener
import app.callbacks.TaskSuccessListener
import app.callbacks.WatchTicker
import app.callbacks.WatchTickerFunction


import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.tasks.Task
import com.google.android.material.chip.Chip
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.Timestamp
import com.google.firebase.auth.GetTokenResult
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.jalritra.app.R
import com.jalritra.plus.AdminContentsConfigActivity
import com.jalritra.plus.AdminMasterCodesActivity
import com.jalritra.plus.CanaisActivity
import com.jalritra.plus.ChannelAdminActivity
import com.jalritra.plus.ChatListActivity
import com.jalritra.plus.ChatRoomActivity
import com.jalritra.plus.DetalhesCanaisActivity
import com.jalritra.plus.DetalhesFilmeActivity
import com.jalritra.plus.FeedActivity
import com.jalritra.plus.FilmesActivity
import com.jalritra.plus.ManageOrdersActivity
import com.jalritra.plus.MyOrdersActivity
import com.jalritra.plus.MyReportsActivity
import com.jalritra.plus.PlayerChannelActivity
import com.jalritra.plus.PlayerExoActivity
import com.jalritra.plus.PremiumActivity
import com.jalritra.plus.SeriesActivity
import com.jalritra.plus.UserAdminActivity
import com.jalritra.plus.model.CanalCategoria
import com.jalritra.plus.model.ChannelCategory
import com.jalritra.plus.repository.AdminUser
import com.jalritra.plus.repository.ChannelsRepository
import com.jalritra.plus.repository.ChatMessage
import com.jalritra.plus.repository.ChatRepository

import androidx.appcompat.app.AppCompatDialog as c0_2
import androidx.media3.exoplayer.ExoPlayer as a0_2

import app.feed.BoostRequest
import app.feed.ChatAdapter
import app.feed.MediaListAdapter
import app.feed.OrderAdapter
import app.feed.ReportAdapter2

import app.ads2.InterstitialAdManager
import app.ads2.NativeAdPool

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale

import kotlin.jvm.internal.Ref

/**
 * Implements a one-argument function, so an instance can be passed wherever a callback taking one
 * value is expected. The kind picks the branch in invoke, and first and second carry values
 * captured when the callback was built; their meaning depends on kind. For kind 3, for example,
 * first is the CanaisActivity and second its AdView. Every listed branch returns Unit; the else
 * branch returns whatever ChannelsRepository.onCategoriesSnapshot returns.
 */
class CallbackDispatcher(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?
) : (Any?) -> Any? {

    /**
     * Handles kind 23: first is the PremiumActivity, second the price text placed on the subscribe
     * button, and the argument is the user's document. It sets the plan status and button label,
     * then rebuilds the payment history rows from the planHistory array inside the data map.
     */
    private fun showPremiumStatus(p1: Any?): Any? {
        val activity = first as PremiumActivity
        val price = second as String
        val snapshot = p1 as DocumentSnapshot
        // A missing or non-map data field leaves data null, so premium reads false and expiry
        // null, and the inactive branch below is taken.
        val data = snapshot.get("data") as? Map<*, *>
        val premium = data?.get("premium") as? Boolean ?: false
        // An expiry stored as anything other than a Timestamp is treated as absent.
        val expiry = data?.get("premium_expiry") as? Timestamp
        // Premium with no expiry timestamp, or one already past, gets the default status text and the subscribe label.
        if (premium && expiry != null && expiry.toDate().time > System.currentTimeMillis()) {
            // The expiry is formatted in the device locale as day/month/year with 24-hour time.
            val date = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()).format(expiry.toDate())
            activity.binding.textPlanStatus.text = "Seu plano está ativo até $date."
            activity.binding.buttonSubscribe.text = "Renovar por $price"
        } else {
            activity.binding.textPlanStatus.text = activity.defaultStatusText
            activity.binding.buttonSubscribe.text = "Assinar por $price"
        }
        val rawHistory = data?.get("planHistory") as? List<*>
        // Elements of planHistory that are not maps are dropped rather than failing, so a list
        // holding only malformed entries behaves like no history at all.
        val entries: List<Map<*, *>> = if (rawHistory != null) {
            val out = ArrayList<Map<*, *>>()
            for (item in rawHistory) {
                val entry = item as? Map<*, *>
                if (entry != null) {
                    out.add(entry)
                }
            }
            out
        } else {
            emptyList()
        }
        if (entries.isEmpty()) {
            // Clearing the container here keeps rows from an earlier run of this handler from
            // staying on screen once the history becomes empty.
            activity.binding.historyContainer.removeAllViews()
            activity.binding.textNoHistory.visibility = View.VISIBLE
        } else {
            // Each field falls back when missing or of the wrong type: payment id empty, dates
            // null, amount 0, currency BRL and status approved, so an entry without a status is
            // displayed as Aprovado.
            val items = entries.map { entry ->
                val createdAt = entry["createdAt"] as? Timestamp
                val startedAt = entry["startedAt"] as? Timestamp
                val expiresAt = entry["expiresAt"] as? Timestamp
                // Stored numbers are narrowed with toInt, so a Double such as 1990.0 becomes 1990
                // cents.
                val amountCents = (entry["amountCents"] as? Number)?.toInt() ?: 0
                val currency = entry["currency"] as? String ?: "BRL"
                val status = entry["status"] as? String ?: "approved"
                PaymentHistoryItem(
                    entry["paymentId"] as? String ?: "",
                    createdAt?.toDate(),
                    startedAt?.toDate(),
                    expiresAt?.toDate(),
                    amountCents,
                    currency,
                    status
                )
            }
            // Display order comes from ItemComparator with selector 13; rows are added in exactly
            // the order it returns.
            val sorted = items.sortedWith(ItemComparator(13))
            val inflater: LayoutInflater = activity.layoutInflater
            // Existing rows are removed before inflating so that running this handler again does
            // not append a second copy of the history.
            activity.binding.historyContainer.removeAllViews()
            // Both formatters are built once and reused for every row: full date and time for the
            // creation stamp, date only for the validity period.
            val dateTimeFormat: DateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
            val dateFormat: DateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
            for (item in sorted) {
                // Inflating with attachToRoot false returns the row itself, which is added to the
                // container explicitly at the end of the iteration.
                val view = inflater.inflate(R.layout.item_premium_history, activity.binding.historyContainer, false)
                val textDate = view.findViewById<TextView>(R.id.textHistoryDate)
                val textAmount = view.findViewById<TextView>(R.id.textHistoryAmount)
                val textPeriod = view.findViewById<TextView>(R.id.textHistoryPeriod)
                val textStatus = view.findViewById<TextView>(R.id.textHistoryStatus)
                val status = item.status
                // A missing timestamp shows as two dashes instead of a date; the same applies to
                // the period bounds below.
                textDate.text = item.createdAt?.let { dateTimeFormat.format(it) } ?: "--"
                val cents = item.amountCents
                // Cents are split into whole units and a two-digit remainder: 1990 gives "R$
                // 19,90" and 5 gives "R$ 0,05".
                textAmount.text = "R$ " + String.format(Locale.getDefault(), "%d,%02d", cents / 100, cents % 100)
                val start = item.startedAt?.let { dateFormat.format(it) } ?: "--"
                val end = item.expiresAt?.let { dateFormat.format(it) } ?: "--"
                textPeriod.text = "Válido de $start até $end"
                // Matching is case-insensitive through lowercase, so "APPROVED" shows as Aprovado;
                // unknown statuses are shown as stored, e.g. "chargeback" becomes "Status:
                // chargeback".
                textStatus.text = when (status.lowercase(Locale.getDefault())) {
                    "refunded" -> "Status: Reembolsado"
                    "pending" -> "Status: Pendente"
                    "cancelled" -> "Status: Cancelado"
                    "approved" -> "Status: Aprovado"
                    else -> "Status: " + status
                }
                activity.binding.historyContainer.addView(view)
            }
            // The empty-history text is hidden only after the rows have been added.
            activity.binding.textNoHistory.visibility = View.GONE
        }
        return Unit
    }

    /**
     * Handles kind 25: first is the UserAdminActivity, second the AdminUser being acted on, and
     * the argument a Firebase ID token result. A non-empty token is handed, with the user and
     * activity, to a MergedRunnable on a new thread, keeping that work off the calling thread. A
     * null or empty token ends the loading state and shows a failure toast instead.
     */
    private fun onAdminToken(p1: Any?): Any? {
        val activity = first as UserAdminActivity
        val user = second as AdminUser
        val result = p1 as GetTokenResult
        val token = result.token
        if (token != null && token.length != 0) {
            Thread(MergedRunnable(user, 25, activity, token)).start()
        } else {
            activity.setLoading(false)
            Toast.makeText(activity, "Falha ao obter token", Toast.LENGTH_SHORT).show()
        }
        return Unit
    }

    /**
     * Handles kind 26: first is the UserAdminActivity, second the search query, and the argument
     * the loaded users. It sorts by the activity's sort mode, stores the sorted list and readiness
     * flags on the activity, then shows the subset matching the query and the premium chip.
     */
    @Suppress("UNCHECKED_CAST")
    private fun onUsersLoaded(p1: Any?): Any? {
        val activity = first as UserAdminActivity
        // The query is compared as given against lowercased fields with case-sensitive matching,
        // so it must already be lowercase; e.g. "mar" matches a name "Maria" but "Mar" does not.
        val query = second as String
        val list = p1 as List<AdminUser>
        activity.setLoading(false)
        // Each sortMode ordinal picks its own comparator selector (0 to 25, 1 to 26, 2 to 27); any
        // other ordinal throws the aliased NoWhenBranchMatchedException, so a new sort mode needs
        // its own case here.
        val sorted = when (activity.sortMode.ordinal) {
            0 -> list.sortedWith(ItemComparator(25))
            1 -> list.sortedWith(ItemComparator(26))
            2 -> list.sortedWith(ItemComparator(27))
            else -> throw b0_2()
        }
        // The sorted list replaces activity.users before filtering, so the shown subset keeps the
        // sorted order.
        activity.users = sorted
        activity.usersLoaded = true
        activity.listReady = true
        // The premium chip narrows the list only after the query filter has been applied.
        val premiumOnly = (activity.binding.chipPremium as Chip).isChecked
        // Match the query against name, e-mail or uid
        val filtered = activity.users.filter { user ->
            user.nome.lowercase(Locale.ROOT).contains(query, false) ||
                user.email.lowercase(Locale.ROOT).contains(query, false) ||
                user.uid.lowercase(Locale.ROOT).contains(query, false)
        }
        val shown = if (premiumOnly) filtered.filter { it.premium } else filtered
        activity.showUsers(shown)
        return Unit
    }

    /**
     * Dispatches on kind; each branch casts first, second and the argument to the types that kind
     * was built with, and kinds 23, 25 and 26 delegate to the private handlers above. Any kind
     * without its own branch, including 0 and values above 26, goes to
     * ChannelsRepository.onCategoriesSnapshot with first as a Task and second as a two-argument
     * function.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        // Kinds 0, 27 and 28 are library internals (coroutines, Firestore pipelines), kept in
        // CallbackDispatcherLibrary.
        return when (kind) {
            // Kind 1 receives a Void task result, with the source config in first and
            // AdminContentsConfigActivity in second. In JSON mode it writes the JSON URL to
            // app_config/contents as url1 inside a data map; every other mode closes the screen at
            // once.
            1 -> {
                val config = first as ContentSourceConfig
                val activity = second as AdminContentsConfigActivity
                p1 as Void?
                if (config.mode == ContentSourceType.JSON) {
                    // A null jsonUrl is written as an empty string rather than skipping the write.
                    val url = config.jsonUrl ?: ""
                    val data = mapOf("url1" to url)
                    val db: FirebaseFirestore = activity.firestore
                    val task: Task<Void> = db.collection("app_config").document("contents")
                        .set(mapOf("data" to data))
                    // Success and failure go to separate listeners bound to the activity; this
                    // branch does not finish the activity in JSON mode, so closing the screen
                    // there is left to those listeners.
                    val onSaved = ContentsSavedCallback(activity, 2)
                    task.addOnSuccessListener(TaskSuccessListener(onSaved, 3))
                        .addOnFailureListener(ContentsFailureListener(activity, 4))
                } else {
                    // Non-JSON modes report success, hide the progress view and finish without
                    // writing anything further.
                    Toast.makeText(activity, "Configuração salva com sucesso", Toast.LENGTH_SHORT).show()
                    activity.progress.visibility = View.GONE
                    activity.finish()
                }
                Unit
            }
            // Kind 2: first is the AdminMasterCodesActivity, second a code, and the argument a
            // possibly null token. A null token posts a MasterCodesRunnable to the UI thread;
            // otherwise the code, activity and token go to a MergedRunnable on a new thread.
            2 -> {
                val activity = first as AdminMasterCodesActivity
                val code = second as String
                val token = p1 as String?
                if (token == null) {
                    activity.runOnUiThread(MasterCodesRunnable(activity, 1))
                } else {
                    Thread(MergedRunnable(code, 3, activity, token)).start()
                }
                Unit
            }
            // Kind 3 copies the premium flag, adult confirmation and mobile adult switch from the
            // user document onto CanaisActivity, and makes the banner visible and loads it only
            // for non-premium users.
            3 -> {
                val activity = first as CanaisActivity
                val adView = second as AdView
                val snapshot = p1 as DocumentSnapshot
                val data = snapshot.get("data") as? Map<*, *>
                val premium = data?.get("premium") as? Boolean ?: false
                activity.isPremium = premium
                activity.adultConfirmed = data?.get("adult_confirmed") as? Boolean ?: false
                // Unlike the other flags, adult_enabled_mobile defaults to true when it is absent
                // or not a Boolean.
                activity.adultEnabledMobile = data?.get("adult_enabled_mobile") as? Boolean ?: true
                // Premium users leave the banner exactly as it was; this branch never hides it.
                if (!premium) {
                    adView.visibility = View.VISIBLE
                    val request = AdRequest.Builder().build()
                    adView.loadAd(request)
                }
                Unit
            }
            // Kind 4 parses channel categories from the categoriesData array, stores them on
            // CanaisActivity, and only afterwards registers listeners on the channels task held in
            // second, so the category list is set before those listeners are attached.
            4 -> {
                val activity = first as CanaisActivity
                val channelsTask = second as Task<*>
                val snapshot = p1 as DocumentSnapshot
                val raw = snapshot.get("categoriesData")
                // A missing or non-list categoriesData leaves an empty list rather than null.
                var categories: List<ChannelCategory> = emptyList()
                if (raw != null) {
                    val list = raw as? List<*>
                    if (list != null) {
                        val out = ArrayList<ChannelCategory>()
                        // categories refers to the list being filled, so it ends up holding every
                        // parsed entry.
                        categories = out
                        var idx = 0
                        for (item in list) {
                            // Entries that are not maps or lack a string id are skipped; a missing
                            // name falls back to the id, so an entry with only id "news" becomes a
                            // category named news.
                            val map = item as? Map<*, *> ?: continue
                            val id = map["id"] as? String ?: continue
                            val name = map["name"] as? String ?: id
                            // "isAdult" takes precedence over the older "adult" key
                            val isAdult = map["isAdult"] as? Boolean ?: (map["adult"] as? Boolean ?: false)
                            out.add(ChannelCategory(id, name, isAdult))
                            // Only the first five parsed categories are logged; idx advances only
                            // for added entries, since skipped ones continue before it is
                            // incremented.
                            if (idx < 5) {
                                Log.d("CanaisActivityLog", "category[\$idx]: id=\$id, name=\$name, adult=\$isAdult")
                            }
                            idx++
                        }
                        Log.d(
                            "CanaisActivityLog",
                            "parseCategories: result \${out.size} categorias (adultas=\${out.count { it.isAdult }})"
                        )
                    }
                }
                activity.categories = categories
                Log.d("CanaisActivityLog", "Categorias carregadas: \${categorias.size}")
                val onLoaded = ChannelsLoadCallback(activity, 0)
                channelsTask.addOnSuccessListener(TaskSuccessListener(onLoaded, 12))
                    .addOnFailureListener(CanaisFailureListener(activity, 0))
                Unit
            }
            // Kind 5 parses the same categoriesData format for ChannelAdminActivity into
            // CanalCategoria objects with the same id, name and adult rules, stores them, then
            // invokes the reload function from second.
            5 -> {
                val activity = first as ChannelAdminActivity
                @Suppress("UNCHECKED_CAST")
                val reload = second as () -> Any?
                val snapshot = p1 as DocumentSnapshot
                val raw = snapshot.get("categoriesData")
                val categories = ArrayList<CanalCategoria>()
                val list = raw as? List<*>
                if (list != null) {
                    for (item in list) {
                        val map = item as? Map<*, *> ?: continue
                        val id = map["id"] as? String ?: continue
                        val name = map["name"] as? String ?: id
                        val isAdult = map["isAdult"] as? Boolean ?: (map["adult"] as? Boolean ?: false)
                        categories.add(CanalCategoria(id, name, isAdult))
                    }
                }
                activity.categories = categories
                reload.invoke()
                Unit
            }
            // Kind 6 confirms a category save on ChannelAdminActivity and runs the optional
            // callback from second; a null callback is simply skipped.
            6 -> {
                val activity = first as ChannelAdminActivity
                val onSaved = second as (() -> Unit)?
                p1 as Void?
                Toast.makeText(activity, "Categorias salvas!", Toast.LENGTH_SHORT).show()
                onSaved?.invoke()
                Unit
            }
            // Kind 7: the Boolean argument is stored as the admin flag on ChatListActivity and
            // decides whether the floating button in second is shown.
            7 -> {
                val activity = first as ChatListActivity
                activity.isAdmin = p1 as Boolean
                (second as FloatingActionButton).visibility = if (activity.isAdmin) View.VISIBLE else View.GONE
                Unit
            }
            // Kind 8 applies a message list to ChatRoomActivity, scrolls to the newest message
            // and, for the user id in second, marks messages from other senders as delivered and
            // read.
            8 -> {
                val activity = first as ChatRoomActivity
                val uid = second as String?
                val msgs = p1 as List<ChatMessage>
                val tag: String = activity.tag
                val repository: ChatRepository = activity.repository
                Log.d(tag, "listenMessages callback: size=\${msgs.size}")
                val adapter: ChatAdapter = activity.adapter
                // The adapter's list is replaced wholesale and fully redrawn rather than diffed.
                adapter.messages = msgs
                adapter.notifyDataSetChanged()
                val recycler: RecyclerView = activity.recycler
                // Scrolling to size - 1 brings the last message in the list into view.
                recycler.scrollToPosition(activity.adapter.messages.size - 1)
                // Without a uid no receipts are written; only the display is updated.
                if (uid != null) {
                    var deliveredCount = 0
                    var readCount = 0
                    for (message in msgs) {
                        // Messages sent by this same user are never marked.
                        if (message.senderUid != uid) {
                            // The pending sets keep each message from being marked twice
                            if (!message.deliveredTo.contains(uid) && activity.deliveredPending.add(message.id)) {
                                deliveredCount++
                                Log.v(tag, "mark deliver pending: msg=\${m.id}")
                                repository.markMessageDelivered(activity.roomId, message.id, uid)
                            }
                            // A message counts as unread for this user whenever readBy has no
                            // entry under uid, whatever value type other entries hold.
                            if (message.readBy[uid] == null && activity.readPending.add(message.id)) {
                                readCount++
                                Log.v(tag, "mark read pending: msg=\${m.id}")
                                repository.markMessageRead(activity.roomId, message.id, uid)
                            }
                        }
                    }
                    // The summary is logged only when at least one write was issued.
                    if (deliveredCount > 0 || readCount > 0) {
                        Log.d(tag, "writes: delivered=\$deliveredCount read=\$readCount")
                    }
                }
                Unit
            }
            // Kind 9 writes the name argument into the TextView from first, followed by two spaces
            // and the suffix from second, e.g. "Canal" and "(HD)" give "Canal  (HD)".
            9 -> {
                val textView = first as TextView
                val suffix = second as String
                val name = p1 as String
                textView.text = name + "  " + suffix
                Unit
            }
            // Kind 10 sets the premium flag on DetalhesCanaisActivity, shows and loads the banner
            // for non-premium users or hides it for premium ones, and calls onPremiumLoaded in
            // both cases.
            10 -> {
                val activity = first as DetalhesCanaisActivity
                val adView = second as AdView
                val snapshot = p1 as DocumentSnapshot
                val data = snapshot.get("data") as? Map<*, *>
                val premium = data?.get("premium") as? Boolean ?: false
                activity.isPremium = premium
                if (!premium) {
                    adView.visibility = View.VISIBLE
                    adView.loadAd(AdRequest.Builder().build())
                } else {
                    adView.visibility = View.GONE
                }
                activity.onPremiumLoaded()
                Unit
            }
            // Kind 11 wraps the cast list and the RecyclerView from second in a MergedRunnable
            // posted to the UI thread, so the list work runs there.
            11 -> {
                val activity: Activity = first as DetalhesFilmeActivity
                val recycler = second as RecyclerView
                val castList = p1 as List<*>
                activity.runOnUiThread(MergedRunnable(activity, 4, castList, recycler))
                Unit
            }
            // Kind 12 reports whether a content report was sent: success thanks the user and
            // dismisses the dialog from second, while failure leaves the dialog open for another
            // attempt.
            12 -> {
                val activity = first as DetalhesFilmeActivity
                val dialog: c0_2 = second as androidx.appcompat.app.AlertDialog
                val sent = p1 as Boolean
                if (sent) {
                    Toast.makeText(activity, "Obrigado pelo reporte!", Toast.LENGTH_SHORT).show()
                    dialog.dismiss()
                } else {
                    Toast.makeText(activity, "Falha ao enviar. Tente novamente.", Toast.LENGTH_SHORT).show()
                }
                Unit
            }
            // Kind 13 hides the banner only when premium is explicitly true; otherwise it preloads
            // an interstitial through InterstitialAdManager and shows and loads the banner.
            13 -> {
                val activity = first as DetalhesFilmeActivity
                val adView = second as AdView
                val snapshot = p1 as DocumentSnapshot
                val data = snapshot.get("data") as? Map<*, *>
                val premium = data?.get("premium") as? Boolean
                // The expression is true for null and for false, e.g. null gives true, false gives
                // true and true gives false, so a missing or non-Boolean flag counts as not
                // premium.
                if (premium?.let { !it } ?: true) {
                    InterstitialAdManager.getInstance(activity).loadInterstitial()
                    adView.visibility = View.VISIBLE
                    adView.loadAd(AdRequest.Builder().build())
                } else {
                    adView.visibility = View.GONE
                }
                Unit
            }
            // Kind 14 decides admin rights on FeedActivity from the user document, toggling post
            // actions in the feed adapter and the visibility of the button in second.
            14 -> {
                val activity = first as FeedActivity
                val fab = second as FloatingActionButton
                val snapshot = p1 as DocumentSnapshot
                val data = snapshot.get("data") as? Map<*, *>
                // Admin if flagged directly, by role, or listed in roles
                val isAdmin = (data?.get("admin") as? Boolean) == true ||
                    (data?.get("role") as? String) == "admin" ||
                    (data?.get("roles") as? List<*>)?.contains("admin") == true
                activity.feedAdapter.showActions = isAdmin
                fab.visibility = if (isAdmin) View.VISIBLE else View.GONE
                // Only admins get the new-post click listener on binding.fabNewPost; for other
                // users this handler leaves that button's listener unset.
                if (isAdmin) {
                    (activity.binding.fabNewPost as FloatingActionButton).setOnClickListener(FeedClickListener(activity, 1))
                }
                Unit
            }
            // Kind 15, with FilmesActivity in second, uses the same rule as kind 24: unless
            // premium is explicitly true, the banner is shown and loaded, two native ads are
            // prefetched, and the list adapter is switched to show ads with adInterval 10.
            15 -> {
                val adView = first as AdView
                val activity = second as FilmesActivity
                val snapshot = p1 as DocumentSnapshot
                val data = snapshot.get("data") as? Map<*, *>
                val premium = data?.get("premium") as? Boolean
                if (premium?.let { !it } ?: true) {
                    adView.visibility = View.VISIBLE
                    val request = AdRequest.Builder().build()
                    adView.loadAd(request)
                    NativeAdPool.getInstance(activity).prefetch(2)
                    val adapter: MediaListAdapter = activity.adapter
                    // Nothing is reset for premium users, so ads turned on earlier on this adapter
                    // stay on.
                    adapter.showAds = true
                    adapter.adInterval = 10
                }
                Unit
            }
            // Kind 16 syncs orders on ManageOrdersActivity. First is the set of lowercase (media
            // type, content id) pairs already in the catalog, and the argument is a snapshot whose
            // data array holds the orders; any changes are written back to pedidos/all.
            16 -> {
                val catalogKeys = first as Set<Pair<String, Int>>
                val activity = second as ManageOrdersActivity
                val snapshot = p1 as DocumentSnapshot
                val raw = snapshot.get("data") as? List<*>
                // Non-map entries are dropped here, and because the whole array is written back
                // below, they disappear from the stored document as well.
                val orders: MutableList<Map<*, *>> = if (raw != null) {
                    val maps = ArrayList<Map<*, *>>()
                    for (item in raw) {
                        val map = item as? Map<*, *>
                        if (map != null) {
                            maps.add(map)
                        }
                    }
                    maps.toMutableList()
                } else {
                    ArrayList()
                }
                // The count lives in an IntRef so that OrdersSyncCallback receives it by
                // reference.
                val addedCount = Ref.IntRef()
                val updatedKeys = LinkedHashSet<Pair<String, Int>>()
                var changed = false
                // Pending orders whose content is already in the catalog become "adicionado"
                for (i in 0 until orders.size) {
                    val order = orders[i]
                    // Media type and status are lowercased before comparison, so "Filme" and
                    // "PENDENTE" still match; contentId is narrowed to Int, so 603.0 becomes 603.
                    val mediaType = (order["mediaType"] as? String)?.lowercase(Locale.getDefault())
                    val contentId = (order["contentId"] as? Number)?.toInt()
                    val status = (order["status"] as? String)?.lowercase(Locale.getDefault())
                    if (mediaType != null && contentId != null && status == "pendente" &&
                        catalogKeys.contains(Pair(mediaType, contentId))
                    ) {
                        // A changed copy replaces the order, so the map read from the snapshot is
                        // not mutated; the copy also loses any denialReason.
                        val updated = order.toMutableMap()
                        updated["status"] = "adicionado"
                        updated.remove("denialReason")
                        orders[i] = updated
                        addedCount.element++
                        updatedKeys.add(Pair(mediaType, contentId))
                        changed = true
                    }
                }
                // With no matches nothing is written: the refresh spinner stops, the sync button
                // is enabled again and a snackbar explains the outcome.
                if (!changed) {
                    val swipe: SwipeRefreshLayout = activity.swipe!!
                    swipe.isRefreshing = false
                    activity.buttonSync!!.isEnabled = true
                    com.google.android.material.snackbar.Snackbar.make(activity.recycler!!, "Nenhum pedido pendente corresponde ao catálogo.", 0).show()
                } else {
                    // The full array, matched and unmatched orders alike, replaces the document's
                    // data field in a single write.
                    val task: Task<Void> = activity.firestore().collection("pedidos").document("all")
                        .set(mapOf("data" to orders))
                    // The success callback receives the added count and the set of updated keys;
                    // failure goes to OrdersFailureListener.
                    val onSynced = OrdersSyncCallback(activity, 7, addedCount, updatedKeys)
                    task.addOnSuccessListener(SuccessListener(onSynced, 3))
                        .addOnFailureListener(OrdersFailureListener(activity, 6))
                }
                Unit
            }
            // Kind 17 removes the order in second from the adapter's boosted ids and refreshes its
            // row.
            17 -> {
                val activity = first as MyOrdersActivity
                val order = second as BoostRequest
                p1 as Boolean
                val adapter: OrderAdapter = activity.adapter
                val id = order.orderId
                // The view is refreshed only when the id was actually in the set; if the order is
                // no longer among the items, the whole list is redrawn instead.
                if ((adapter.boostedIds as LinkedHashSet<String>).remove(id)) {
                    val index = (adapter.items as List<*>).indexOfFirst { (it as BoostRequest).orderId == id }
                    if (index >= 0) {
                        adapter.notifyItemChanged(index)
                    } else {
                        adapter.notifyDataSetChanged()
                    }
                }
                Unit
            }
            // Kind 18 builds the list of reports made by the uid in second on MyReportsActivity
            // from the snapshot's data array, sorted with ItemComparator(12).
            18 -> {
                val activity = first as MyReportsActivity
                val uid = second as String?
                val snapshot = p1 as DocumentSnapshot
                val raw = snapshot.get("data") as? List<*>
                val reports: List<Report> = if (raw != null) {
                    val maps = ArrayList<Map<*, *>>()
                    for (item in raw) {
                        val map = item as? Map<*, *>
                        if (map != null) {
                            maps.add(map)
                        }
                    }
                    val parsed = ArrayList<Report>()
                    for (map in maps) {
                        var report: Report? = null
                        try {
                            val id = map["id"] as? String
                            // Entries without a string id are skipped. Other fields fall back to
                            // empty text, 0 or "pendente", and the note, season and episode fall
                            // back to null.
                            report = if (id == null) {
                                null
                            } else {
                                Report(
                                    id,
                                    map["tipo"] as? String ?: "",
                                    map["mediaType"] as? String ?: "",
                                    (map["contentId"] as? Number)?.toLong() ?: 0L,
                                    map["descricao"] as? String ?: "",
                                    map["reporterId"] as? String ?: "",
                                    (map["createdAt"] as? Number)?.toLong() ?: 0L,
                                    map["status"] as? String ?: "pendente",
                                    map["adminNote"] as? String,
                                    (map["season"] as? Number)?.toInt(),
                                    (map["episode"] as? Number)?.toInt()
                                )
                            }
                        } catch (e: Exception) {
                            // Malformed entries are skipped
                        }
                        if (report != null) {
                            parsed.add(report)
                        }
                    }
                    parsed
                } else {
                    emptyList()
                }
                // reporterId is never null after parsing, since it falls back to an empty string,
                // so a null uid yields an empty list.
                val own = reports.filter { it.reporterId == uid }
                val sorted = own.sortedWith(ItemComparator(12))
                val adapter: ReportAdapter2 = activity.adapter
                adapter.submitList(sorted)
                activity.setLoading(false)
                Unit
            }
            // Kind 19 reacts to a Cast session change on PlayerChannelActivity: on connect local
            // playback is paused by clearing playWhenReady, and a null player is skipped.
            19 -> {
                val activity = first as PlayerChannelActivity
                val castOverlay = second as View?
                val connected = p1 as Boolean
                val tag: String = activity.logTag
                Log.d(tag, "onSessionChange: connected=$connected")
                if (connected) {
                    Log.d(tag, "onSessionChange: Pausando player local (Cast conectado)")
                    val player: a0_2? = activity.player
                    player?.setPlayWhenReady(false)
                } else {
                    // The overlay from second is hidden only on disconnect; connecting never
                    // touches it.
                    Log.d(tag, "onSessionChange: Cast desconectado")
                    castOverlay?.visibility = View.GONE
                }
                Unit
            }
            // Kind 20 decides referral eligibility on PlayerChannelActivity from the user
            // document, then runs the ticker callback from second, which therefore sees
            // referralChecked already true.
            20 -> {
                val activity = first as PlayerChannelActivity
                val onChecked = second as WatchTicker
                val snapshot = p1 as DocumentSnapshot
                val data = snapshot.get("data") as? Map<*, *>
                // referredBy is trimmed first, so a value of only spaces counts as having no
                // referrer and is not eligible.
                val referredBy = (data?.get("referredBy") as? String)?.trim()
                val referral = data?.get("referral") as? Map<*, *>
                val bonusGiven = (referral?.get("bonusGiven") as? Boolean) == true
                // Eligible only when referred and the bonus was not given yet
                val eligible = referredBy != null && referredBy.length != 0 && !bonusGiven
                activity.referralEligible = eligible
                activity.referralChecked = true
                Log.d(
                    activity.logTag,
                    "[watch] referralEligible=$eligible (referredBy=$referredBy, bonusGiven=$bonusGiven)"
                )
                onChecked.invoke()
                Unit
            }
            // Kind 21 mirrors kind 19 for PlayerExoActivity, except that the overlay is hidden
            // through PlayerExoActivity.hideCastOverlay.
            21 -> {
                val activity = first as PlayerExoActivity
                val castOverlay = second as View?
                val connected = p1 as Boolean
                val tag: String = activity.logTag
                Log.d(tag, "onSessionChange: connected=$connected")
                if (connected) {
                    Log.d(tag, "onSessionChange: Pausando player local (Cast conectado)")
                    val player: a0_2? = activity.player
                    player?.setPlayWhenReady(false)
                } else {
                    Log.d(tag, "onSessionChange: Cast desconectado")
                    PlayerExoActivity.hideCastOverlay(castOverlay)
                }
                Unit
            }
            // Kind 22 mirrors kind 20 for PlayerExoActivity with a WatchTickerFunction callback;
            // both flags are set before the callback runs.
            22 -> {
                val activity = first as PlayerExoActivity
                val onChecked = second as WatchTickerFunction
                val snapshot = p1 as DocumentSnapshot
                val data = snapshot.get("data") as? Map<*, *>
                val referredBy = (data?.get("referredBy") as? String)?.trim()
                val referral = data?.get("referral") as? Map<*, *>
                val bonusGiven = (referral?.get("bonusGiven") as? Boolean) == true
                // For example, referredBy "abc" with no referral map is eligible, while the same
                // value with bonusGiven true is not.
                val eligible = referredBy != null && referredBy.length != 0 && !bonusGiven
                activity.referralEligible = eligible
                activity.referralChecked = true
                Log.d(
                    activity.logTag,
                    "[watch] referralEligible=$eligible (referredBy=$referredBy, bonusGiven=$bonusGiven)"
                )
                onChecked.invoke()
                Unit
            }
            23 -> showPremiumStatus(p1)
            // Kind 24 applies the same ad rule as kind 15, with the banner in first and
            // SeriesActivity and its MediaListAdapter in second.
            24 -> {
                val adView = first as AdView
                val activity = second as SeriesActivity
                val snapshot = p1 as DocumentSnapshot
                val data = snapshot.get("data") as? Map<*, *>
                val premium = data?.get("premium") as? Boolean
                if (premium?.let { !it } ?: true) {
                    adView.visibility = View.VISIBLE
                    val request = AdRequest.Builder().build()
                    adView.loadAd(request)
                    NativeAdPool.getInstance(activity).prefetch(2)
                    val adapter: MediaListAdapter = activity.adapter
                    adapter.showAds = true
                    adapter.adInterval = 10
                }
                Unit
            }
            25 -> onAdminToken(p1)
            26 -> onUsersLoaded(p1)
            else -> ChannelsRepository.onCategoriesSnapshot(
                first as Task<*>,
                second as Function2<*, *, *>,
                p1 as DocumentSnapshot
            )
        }
    }
}
