/*
 * Routes one incoming argument to a small handler chosen by the integer `kind` fixed at
 * construction, after casting `target` and the argument to the types that kind expects. The
 * handlers read Firestore snapshots (role checks, premium and download flags, pricing config,
 * avatar URLs), start activities with extras, compare or order channel models, and hand work to a
 * new thread or the UI thread. If the target or argument has the wrong type for the kind, the cast
 * throws ClassCastException. Any kind not listed in the `when` falls through to the report view
 * holder branch.
 */
package app.callback

import android.view.View
import android.app.Activity
import android.content.Intent
import android.util.Log
import android.widget.TextView
import android.widget.Toast
import app.callbacks.AdminMenuClickListener
import app.callbacks.AdminTokenErrorHandler
import app.callbacks.FavoriteToggleCallback
import app.callbacks.InviteViewHolder
import app.callbacks.SearchSetupTask
import app.callbacks.SeriesDetailCallback
import app.util.AppHelpers
import com.bumptech.glide.Glide
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GetTokenResult
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.Transaction
import com.jalritra.app.R
import com.jalritra.plus.AdminMasterCodesActivity
import com.jalritra.plus.DetalhesFilmeActivity
import com.jalritra.plus.DetalhesSeriesActivity
import com.jalritra.plus.InicioActivity
import com.jalritra.plus.LoginActivity
import com.jalritra.plus.MinhaListaActivity
import com.jalritra.plus.PainelAdminActivity
import com.jalritra.plus.PairingAcceptActivity
import com.jalritra.plus.PlayerExoActivity
import com.jalritra.plus.PremiumActivity
import com.jalritra.plus.ProfileActivity
import com.jalritra.plus.RegisterActivity
import com.jalritra.plus.SearchActivity
import com.jalritra.plus.downloads.DownloadsActivity
import com.jalritra.plus.downloads.DownloadsSeriesDetailActivity
import com.jalritra.plus.model.Canal
import com.jalritra.plus.model.CanalCategoria
import com.jalritra.plus.model.Channel
import com.jalritra.plus.model.ContentItem
import app.dispatch.TaskRunnable
import app.uidispatch.UiTaskRunnable
import app.download.DownloadItem
import app.feed.CommentViewHolder
import app.feed.ReportViewHolder
import app.feed.VideoViewHolder
import java.util.LinkedHashMap

/** One function object whose behaviour is chosen by [kind], applied to [target]. */
class CallbackDispatcher(@JvmField val target: Any, @JvmField val kind: Int) : (Any?) -> Any? {

    /**
     * Returns an Int for kind 2, a Boolean for kinds 3 and 4, a String for kind 24, and Unit for
     * every other kind, so callers must know which kind they built.
     */
    override fun invoke(p1: Any?): Any? {
        // Kinds 0 and 23 are Firestore internals, kept in CallbackDispatcherLibrary.
        return when (kind) {
            1 -> {
                val v = target as AdminMasterCodesActivity
                // A null token shows the error handler on the UI thread. A non-null token starts a
                // plain new Thread running TaskRunnable kind 6 with that token, so that work stays
                // off the calling thread.
                val token = p1 as String?
                if (token == null) {
                    v.runOnUiThread(AdminTokenErrorHandler(v, 3))
                } else {
                    Thread(TaskRunnable(6, v, token)).start()
                }
                Unit
            }
            2 -> {
                // Gives each channel its position in the map, keyed by channel id. An id that is
                // absent or mapped to null yields Int.MAX_VALUE, so that channel sorts after every
                // listed one. For example, with map {a→0, b→1}, channel c gets Int.MAX_VALUE. A
                // non-Int value in the map makes the cast throw.
                val m = target as LinkedHashMap<*, *>
                val c = p1 as Channel
                m[c.id] as Int? ?: Int.MAX_VALUE
            }
            3 -> {
                val r = target as Canal
                val o = p1 as Canal
                (o.id == r.id) as Any
            }
            4 -> {
                val r = target as CanalCategoria
                // Categories match on id alone, the same rule kind 3 uses for channels.
                val o = p1 as CanalCategoria
                (o.id == r.id) as Any
            }
            5 -> {
                @Suppress("UNCHECKED_CAST")
                val v = target as (Boolean) -> Any?
                val s = p1 as DocumentSnapshot
                // Looks up "role" inside the nested "data" map. A missing or non-map "data", a
                // missing role or a non-string role all pass false. Only the exact string "admin"
                // passes true.
                v.invoke(((s.get("data") as? Map<*, *>)?.get("role") as? String) == "admin")
                Unit
            }
            6 -> {
                val v = target as TextView
                val p = p1 as String
                v.text = p
                Unit
            }
            7 -> {
                val v = target as FavoriteToggleCallback
                val t = p1 as Transaction
                // Kinds 7 and 8 behave identically: they report true to the favorite callback
                // without reading the transaction.
                v.invoke(true)
                Unit
            }
            8 -> {
                val v = target as FavoriteToggleCallback
                val t = p1 as Transaction
                v.invoke(true)
                Unit
            }
            9 -> {
                val v = target as DetalhesFilmeActivity
                val s = p1 as DocumentSnapshot
                // When the flag is missing or not a Boolean it defaults to true, so downloads with
                // an ad stay allowed unless the document says false.
                v.allowDownloadWithAd = (s.get("data") as? Map<*, *>)?.get("allow_download_with_ad") as? Boolean ?: true
                Unit
            }
            10 -> {
                val v = target as SeriesDetailCallback
                val t = p1 as Transaction
                v.invoke(true)
                Unit
            }
            11 -> {
                val v = target as SeriesDetailCallback
                val t = p1 as Transaction
                v.invoke(true)
                Unit
            }
            12 -> {
                val v = target as AdView
                val s = p1 as DocumentSnapshot
                val premium = (s.get("data") as? Map<*, *>)?.get("premium") as? Boolean
                // The ad is shown and loaded when premium is false, missing or not a Boolean. Only
                // an exact true skips this, and in that case the view's visibility is left as it
                // was.
                if (premium != true) {
                    v.setVisibility(View.VISIBLE)
                    v.loadAd(AdRequest.Builder().build())
                }
                Unit
            }
            13 -> {
                val v = target as LoginActivity
                val p = p1 as Void?
                Log.d("GoogleAuth", "Usuário Google salvo no Firestore com sucesso!")
                val h = Intent(v, InicioActivity::class.java)
                // NEW_TASK together with CLEAR_TASK empties the back stack, so pressing Back from
                // the home screen does not return to login.
                h.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                v.startActivity(h)
                Unit
            }
            14 -> {
                val v = target as MinhaListaActivity
                val p = p1 as ContentItem
                // "movie" opens film details. Both "series" and "tv" open series details, with
                // content_type forced to "series". Any other type does nothing. Kind 19 accepts
                // only "series" for the series screen.
                if (p.type == "movie") {
                    val h = Intent(v, DetalhesFilmeActivity::class.java)
                    h.putExtra("content_type", "movie")
                    h.putExtra("content_item", p)
                    v.startActivity(h)
                } else {
                    if (p.type == "series" || p.type == "tv") {
                        val h = Intent(v, DetalhesSeriesActivity::class.java)
                        h.putExtra("content_type", "series")
                        h.putExtra("content_item", p)
                        v.startActivity(h)
                    }
                }
                Unit
            }
            15 -> {
                val v = target as PainelAdminActivity
                val s = p1 as DocumentSnapshot
                // Elvis binds tighter than !=, so this reads as (role ?: "user") != "admin". A
                // missing role counts as "user", which shows the toast and closes the panel.
                if (((s.get("data") as? Map<*, *>)?.get("role") as? String) ?: "user" != "admin") {
                    Toast.makeText(v, "Acesso negado", Toast.LENGTH_SHORT).show()
                    v.finish()
                } else {
                    // The cards become visible only after the role check passes. The number given
                    // to each listener does not follow the order the cards appear in, so changing
                    // what one card does means changing its own number.
                    v.binding.cardUsers.setVisibility(View.VISIBLE)
                    v.binding.cardChannels.setVisibility(View.VISIBLE)
                    v.binding.cardMovies.setVisibility(View.VISIBLE)
                    v.binding.cardSeries.setVisibility(View.VISIBLE)
                    v.binding.cardReports.setVisibility(View.VISIBLE)
                    v.binding.cardPremium.setVisibility(View.VISIBLE)
                    v.binding.cardChat.setVisibility(View.VISIBLE)
                    v.binding.cardMaster.setVisibility(View.VISIBLE)
                    v.binding.cardPayments.setVisibility(View.VISIBLE)
                    v.binding.cardNotifications.setVisibility(View.VISIBLE)
                    v.binding.cardLogs.setVisibility(View.VISIBLE)
                    v.binding.cardSettings.setVisibility(View.VISIBLE)
                    v.binding.cardUsers.setOnClickListener(AdminMenuClickListener(v, 5))
                    v.binding.cardReports.setOnClickListener(AdminMenuClickListener(v, 8))
                    v.binding.cardPremium.setOnClickListener(AdminMenuClickListener(v, 9))
                    v.binding.cardChat.setOnClickListener(AdminMenuClickListener(v, 10))
                    v.binding.cardMaster.setOnClickListener(AdminMenuClickListener(v, 11))
                    v.binding.cardPayments.setOnClickListener(AdminMenuClickListener(v, 0))
                    v.binding.cardChannels.setOnClickListener(AdminMenuClickListener(v, 1))
                    v.binding.cardMovies.setOnClickListener(AdminMenuClickListener(v, 2))
                    v.binding.cardSeries.setOnClickListener(AdminMenuClickListener(v, 3))
                    v.binding.cardNotifications.setOnClickListener(AdminMenuClickListener(v, 4))
                    v.binding.cardLogs.setOnClickListener(AdminMenuClickListener(v, 6))
                    v.binding.cardSettings.setOnClickListener(AdminMenuClickListener(v, 7))
                }
                Unit
            }
            16 -> {
                val v = target as PairingAcceptActivity
                val r = p1 as GetTokenResult
                val token = r.getToken()
                // A blank token is treated the same as a null one and shows the failure toast
                // instead of starting TaskRunnable kind 21.
                if (token != null && !token.isBlank()) {
                    Thread(TaskRunnable(21, v, token)).start()
                } else {
                    Toast.makeText(v, "Falha ao obter token", Toast.LENGTH_LONG).show()
                }
                Unit
            }
            17 -> {
                @Suppress("UNCHECKED_CAST")
                val v = target as (Any?, Any?, Any?) -> Any?
                val e = p1 as Throwable
                // The throwable is not passed on. The three-argument callback always receives
                // null, 0, 0 on failure.
                v.invoke(null, 0, 0)
                Unit
            }
            18 -> {
                val v = target as PremiumActivity
                val m = p1 as DocumentSnapshot
                // Every pricing field comes from the nested "data" map. A missing map leaves all
                // of them null, and each then falls back to its default below.
                val data = m.get("data") as? Map<*, *>
                val priceDisplay = data?.get("price_display") as? String
                val button = data?.get("button_label") as? String
                val buttonRenew = data?.get("button_label_renew") as? String
                val header = data?.get("header_text") as? String
                val description = data?.get("description") as? String
                val benefits = data?.get("benefits_text") as? String
                // The monthly price falls back first to "price_display" and then to a fixed
                // string. Quarterly and semiannual prices default to empty, and the selection
                // below treats empty as "not offered".
                v.monthlyPrice = (data?.get("monthly_price_display") as? String) ?: (priceDisplay ?: "R\$ 7,90/mês")
                v.quarterlyPrice = (data?.get("quarterly_price_display") as? String) ?: ""
                v.semiPrice = (data?.get("semi_price_display") as? String) ?: ""
                v.promoEnabled = (data?.get("promo_enabled") as? Boolean) ?: false
                // Any Number is accepted and truncated by toInt. For example, Long 15 gives 15 and
                // Double 15.9 also gives 15.
                v.discountPercent = (data?.get("discount_percent") as? Number)?.toInt() ?: 0
                v.limitedTimeEnabled = (data?.get("limited_time_enabled") as? Boolean) ?: false
                v.limitedUntil = data?.get("limited_until") as? Timestamp
                // Any selection other than 1, 3 or 6 months resets to 1. For example, a stored 12
                // becomes 1.
                if (v.selectedMonths != 1 && v.selectedMonths != 3 && v.selectedMonths != 6) {
                    v.selectedMonths = 1
                }
                // A period whose price is blank shows the monthly price instead. For example, 3
                // months with an empty quarterly price shows "R$ 7,90/mês" when nothing else is
                // configured.
                v.selectedPrice = when (v.selectedMonths) {
                    3 -> if (v.quarterlyPrice.isBlank()) v.monthlyPrice else v.quarterlyPrice
                    6 -> if (v.semiPrice.isBlank()) v.monthlyPrice else v.semiPrice
                    else -> v.monthlyPrice
                }
                // Exceptions from these view updates are discarded, so the remaining steps still
                // run.
                try {
                    v.binding.monthlyRadio.setChecked(v.selectedMonths == 1)
                    v.binding.quarterlyRadio.setChecked(v.selectedMonths == 3)
                    v.binding.semiRadio.setChecked(v.selectedMonths == 6)
                } catch (e: Exception) {}
                v.updatePriceViews()
                // The default labels are built after selectedPrice is settled, so they carry the
                // chosen price, for example "Assinar por R$ 7,90/mês".
                v.buttonLabel = if (button == null || button.isBlank()) "Assinar por " + v.selectedPrice else button
                v.renewButtonLabel = if (buttonRenew == null || buttonRenew.isBlank()) "Renovar por " + v.selectedPrice else buttonRenew
                // Header, description and benefits are overwritten only when the document supplies
                // non-blank text. Otherwise the activity keeps the values it already held.
                if (header != null && !header.isBlank()) v.headerText = header
                if (description != null && !description.isBlank()) v.descriptionText = description
                if (benefits != null && !benefits.isBlank()) v.benefitsText = benefits
                val bar = v.getSupportActionBar()
                if (bar != null) bar.setTitle(v.headerText)
                try { v.updatePromoViews() } catch (e: Exception) {}
                try { v.updateLimitedOfferViews() } catch (e: Exception) {}
                try { v.binding.headerView.setText(v.headerText) } catch (e: Exception) {}
                try { v.binding.benefitsView.setText(v.benefitsText) } catch (e: Exception) {}
                // A signed-out user gets the computed button label directly. A signed-in user goes
                // through checkPremiumStatus, and this branch does not set the label.
                val user = FirebaseAuth.getInstance().getCurrentUser()
                if (user == null) {
                    v.binding.subscribeButton.setText(v.buttonLabel)
                } else {
                    v.checkPremiumStatus()
                }
                Unit
            }
            19 -> {
                val v = target as ProfileActivity
                val p = p1 as ContentItem
                if (p.type == "movie") {
                    val h = Intent(v, DetalhesFilmeActivity::class.java)
                    h.putExtra("content_type", "movie")
                    h.putExtra("content_item", p)
                    v.startActivity(h)
                } else {
                    if (p.type == "series") {
                        val h = Intent(v, DetalhesSeriesActivity::class.java)
                        h.putExtra("content_type", "series")
                        h.putExtra("content_item", p)
                        v.startActivity(h)
                    }
                }
                Unit
            }
            20 -> {
                val v = target as InviteViewHolder
                val name = p1 as String
                // -1 means the holder is no longer bound to an adapter position, so a name that
                // arrives after the holder was unbound is not written into it.
                if (v.getAdapterPosition() != -1) {
                    v.inviteeText.setText("Indicado: " + name)
                }
                Unit
            }
            21 -> {
                val v = target as RegisterActivity
                val p = p1 as Void?
                val h = Intent(v, InicioActivity::class.java)
                h.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                v.startActivity(h)
                Unit
            }
            22 -> {
                val v = target as SearchActivity
                @Suppress("UNCHECKED_CAST")
                val r = p1 as List<ContentItem>?
                if (r != null) {
                    // When the list is non-null, the results are replaced wholesale and genresById
                    // is rebuilt from scratch. Items with null or empty genres are left out, and
                    // when two items share a tmdbId the later one wins. A null list leaves the
                    // earlier results and genres untouched and posts no refresh.
                    v.results.clear()
                    v.results.addAll(r)
                    val map = v.genresById
                    map.clear()
                    for (item in r) {
                        val genres = item.genres
                        if (genres != null && !genres.isEmpty()) {
                            map.put(item.tmdbId, genres)
                        }
                    }
                    // The refresh is posted with runOnUiThread so the views are updated on the
                    // main thread.
                    v.runOnUiThread(SearchSetupTask(v, 0))
                }
                Unit
            }
            24 -> {
                // When the element is the collection itself, returns a fixed marker instead of
                // calling toString on it. A null element renders as "null".
                if (p1 === target) "(this Collection)" else (p1?.toString() ?: "null")
            }
            25 -> {
                val v = target as DownloadsActivity
                val p = p1 as DownloadItem
                val local = p.localPath
                // Downloads without a local path are ignored. content_type is "episode" only for
                // type "episode" and "movie" for everything else.
                if (local != null) {
                    val h = Intent(v, PlayerExoActivity::class.java)
                    h.putExtra("videoUrl", local)
                    h.putExtra("content_type", if (p.type == "episode") "episode" else "movie")
                    // tmdbId, season and episode are added only when present, so a missing value
                    // leaves no extra at all rather than putting 0.
                    if (p.tmdbId != null) {
                        h.putExtra("tmdbId", p.tmdbId!!.toInt())
                    }
                    h.putExtra("title", p.title)
                    h.putExtra("posterPath", p.posterPath)
                    if (p.season != null) {
                        h.putExtra("season", p.season!!.toInt())
                    }
                    if (p.episode != null) {
                        h.putExtra("episode", p.episode!!.toInt())
                    }
                    v.startActivity(h)
                }
                Unit
            }
            26 -> {
                val v = target as DownloadsSeriesDetailActivity
                val p = p1 as DownloadItem
                val local = p.localPath
                if (local != null) {
                    val h = Intent(v, PlayerExoActivity::class.java)
                    h.putExtra("videoUrl", local)
                    // Unlike kind 25, the tmdbId comes from the activity rather than the item.
                    // Missing season or episode values are sent as 0, and no title or content_type
                    // is added.
                    h.putExtra("tmdbId", v.tmdbId)
                    h.putExtra("posterPath", p.posterPath)
                    h.putExtra("season", p.season ?: 0)
                    h.putExtra("episode", p.episode ?: 0)
                    v.startActivity(h)
                }
                Unit
            }
            27 -> {
                val v = target as CommentViewHolder
                val d = p1 as DocumentSnapshot
                val m = d.get("data") as? Map<*, *>
                // Checks profilePhotoUrl, photoUrl and photo_url inside "data", then the same
                // three keys as top-level fields, and the first non-null value wins. A blank
                // string still stops the search. For example, data.photoUrl = "" ends the lookup
                // and shows the placeholder even if a top-level photo_url exists.
                var p = m?.get("profilePhotoUrl") as? String
                if (p == null) {
                    p = m?.get("photoUrl") as? String
                    if (p == null) {
                        p = m?.get("photo_url") as? String
                        if (p == null) {
                            p = d.getString("profilePhotoUrl")
                            if (p == null) {
                                p = d.getString("photoUrl")
                                if (p == null) {
                                    p = d.getString("photo_url")
                                }
                            }
                        }
                    }
                }
                if (p == null || p.isBlank()) {
                    v.avatarView.setImageResource(R.drawable.ic_profile_placeholder)
                } else {
                    // The placeholder is shown while loading and also on error, and the image is
                    // cropped to a circle.
                    Glide.with(v.itemView.getContext())
                        .load(p)
                        .placeholder(R.drawable.ic_profile_placeholder)
                        .error(R.drawable.ic_profile_placeholder)
                        .circleCrop()
                        .into(v.avatarView)
                }
                Unit
            }
            28 -> {
                val v = target as VideoViewHolder
                val s = p1 as DocumentSnapshot
                val data = s.get("data") as? Map<*, *>
                // Uses the same six-key lookup order as kind 27, so an early blank value also
                // stops the search here and shows the placeholder.
                var url = data?.get("profilePhotoUrl") as? String
                if (url == null) {
                    url = data?.get("photoUrl") as? String
                    if (url == null) {
                        url = data?.get("photo_url") as? String
                        if (url == null) {
                            url = s.getString("profilePhotoUrl")
                            if (url == null) {
                                url = s.getString("photoUrl")
                                if (url == null) {
                                    url = s.getString("photo_url")
                                }
                            }
                        }
                    }
                }
                if (url == null || url.isBlank()) {
                    v.authorPhotoView.setImageResource(R.drawable.ic_profile_placeholder)
                } else {
                    // The AppHelpers request already carries the placeholder; the error drawable
                    // and circle crop are added on top of it.
                    AppHelpers.loadImageWithPlaceholder(v.authorPhotoView, url, R.drawable.ic_profile_placeholder)
                        .error(R.drawable.ic_profile_placeholder)
                        .circleCrop()
                        .into(v.authorPhotoView)
                }
                Unit
            }
            else -> {
                // This branch handles every kind not listed above. The task is posted only when
                // the item view's context is an Activity. Any other context drops the key
                // silently.
                val v = target as ReportViewHolder
                val key = p1 as String
                val ctx = v.itemView.getContext()
                if (ctx is Activity) {
                    ctx.runOnUiThread(UiTaskRunnable(6, v, key))
                }
                Unit
            }
        }
    }
}
