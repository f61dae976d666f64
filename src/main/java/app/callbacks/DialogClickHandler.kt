/*
 * Handles clicks on many dialog buttons with one listener class, where `kind` chooses the action
 * and how `target` and `payload` are cast. Most branches hand off to a repository or activity
 * method and pass it another callback object for the async result. Branches that cast `target` or
 * `payload` to an unexpected type throw a ClassCastException.
 */
package app.callbacks

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ads.CallbackDispatcher
import app.ads2.ContinueWatchingRepo
import app.ads2.Item
import app.callback.ChannelCategoryCallback
import app.download.Item as DownloadItem
import app.download.DownloadsRepository
import app.download.SeriesGroup
import app.feed.BoostRequest
import app.feed.CommentsSheet
import app.feed.EditResultCallback
import kotlin.Function0 as Callback0
import com.google.android.material.snackbar.Snackbar as SnackbarBuilder
import androidx.appcompat.app.AppCompatActivity as BaseActivity
import com.google.firebase.auth.FirebaseAuth
import com.jalritra.plus.AdminMasterCodesActivity
import com.jalritra.plus.ChannelAdminActivity
import com.jalritra.plus.ChatListActivity
import com.jalritra.plus.DetalhesFilmeActivity
import com.jalritra.plus.DetalhesSeriesActivity
import com.jalritra.plus.FeedActivity
import com.jalritra.plus.InicioActivity
import com.jalritra.plus.ManageOrdersActivity
import com.jalritra.plus.MyOrdersActivity
import com.jalritra.plus.PairingAcceptActivity
import com.jalritra.plus.ProfileActivity
import com.jalritra.plus.ReferralActivity
import com.jalritra.plus.UserAdminActivity
import com.jalritra.plus.downloads.DownloadsActivity
import com.jalritra.plus.model.CanalCategoria
import com.jalritra.plus.model.Comment
import com.jalritra.plus.model.Post
import com.jalritra.plus.repository.AdminUser
import java.io.File
import java.util.Locale

/**
 * Listener de botão de diálogo; `kind` escolhe qual ação é executada.
 */
class DialogClickHandler : DialogInterface.OnClickListener {
    val kind: Int
    val target: Any
    val payload: Any

    /**
     * The argument order here matches the field order, and `target` and `payload` take any object
     * the chosen branch expects.
     */
    constructor(kind: Int, target: Any, payload: Any) {
        this.kind = kind
        this.target = target
        this.payload = payload
    }

    /**
     * The order here differs from the fields: `text` becomes `payload` and `activity` becomes
     * `target`. Kinds 10 and 13 read their arguments that way.
     */
    constructor(text: String, activity: BaseActivity, kind: Int) {
        this.kind = kind
        this.payload = text
        this.target = activity
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (kind) {
            0 -> {
                val activity = target as AdminMasterCodesActivity
                val refreshType = payload as String
                (activity.binding.swipeRefresh as SwipeRefreshLayout).isRefreshing = true
                AdminMasterCodesActivity.runInBackground(CallbackDispatcher(2, activity, refreshType))
            }

            1 -> {
                val activity = target as ChannelAdminActivity
                val entry = payload as CanalCategoria
                // The category list is changed in memory first, and then the whole list is saved.
                activity.categories.removeAll(ChannelCategoryCallback(entry, 4))
                activity.saveCategories(SaveCategoriesCallback(activity, 0))
            }

            2 -> {
                val editText = target as EditText
                val activity = payload as ChatListActivity
                val name = editText.text?.toString()?.let { it.trim().toString() } ?: ""
                val uid = FirebaseAuth.getInstance().currentUser?.uid
                if (uid != null) {
                    if (!name.isBlank()) {
                        activity.repository.createRoom(name, uid) { ChatRoomCallback(activity, 2).invoke(it) }
                    }
                    // The dialog is dismissed only when a user is signed in. A blank name closes
                    // it without creating a room.
                    dialog.dismiss()
                }
            }

            3 -> {
                val activity = target as DetalhesFilmeActivity
                val onInitialCta = payload as FilmPremiumAction
                // The stored play choice is cleared before the caller's action runs. Kind 4 does
                // the same for series.
                activity.savePlayChoice(null, false)
                onInitialCta.invoke()
                dialog.dismiss()
            }

            4 -> {
                val activity = target as DetalhesSeriesActivity
                val onPlayNow = payload as Callback0<*>
                activity.savePlayChoice(null, false)
                onPlayNow.invoke()
                dialog.dismiss()
            }

            5 -> {
                val post = target as Post
                val activity = payload as FeedActivity
                // The media type is lowercased before comparing, so "VIDEO" also picks `videoUrl`.
                // Any other type, or null, picks `imageUrl`.
                val mediaUrl = if (post.mediaType?.lowercase(Locale.ROOT) == "video") post.videoUrl else post.imageUrl
                activity.repo.deletePost(post.id, mediaUrl, FeedResultCallback(activity, 0))
                dialog.dismiss()
            }

            6 -> {
                val activity = target as InicioActivity
                val cwItem = payload as Item
                try {
                    // Any error from removing the item or refreshing the list is swallowed, so the
                    // click never crashes the screen.
                    ContinueWatchingRepo.Instance.remove2(activity, cwItem.id)
                    activity.refreshContinueWatching()
                } catch (_: Throwable) {
                }
            }

            7 -> {
                @Suppress("UNCHECKED_CAST")
                val targets = target as LinkedHashSet<Pair<String, Int>>
                val activity = payload as ManageOrdersActivity
                // The set drops duplicate pairs and keeps insertion order. Each pair is passed
                // reversed, so `second` goes first and `first` goes second.
                for (target in targets) {
                    activity.sendOrderNotification(target.second, target.first)
                }
            }

            8 -> {
                val activity = target as MyOrdersActivity
                val req = payload as BoostRequest
                val uid = activity.auth.value.currentUser?.uid
                if (uid != null) {
                    if (req.userId != uid) {
                        // A duration of 0 is Snackbar.LENGTH_LONG.
                        SnackbarBuilder.make(activity.recycler, "Você não pode excluir este pedido", 0).show()
                    } else if (!req.status.equals("pendente", ignoreCase = true)) {
                        SnackbarBuilder.make(activity.recycler, "Apenas pedidos pendentes podem ser excluídos", 0).show()
                    } else {
                        activity.progress.visibility = View.VISIBLE
                        val masterRef = activity.firestore().collection("pedidos").document("all")
                        // The removal runs inside a Firestore transaction against the
                        // "pedidos/all" document. Success and failure each go to their own
                        // callback.
                        activity.firestore().runTransaction(PendingOrderRemover(masterRef, req, uid))
                            .addOnSuccessListener(CallbackSuccessListener(OrderDeleteCallback(activity, 0), 9))
                            .addOnFailureListener(OrdersFailureListener2(activity, 1))
                    }
                }
            }

            9 -> {
                val codeInput = target as EditText
                val activity = payload as PairingAcceptActivity
                val code = codeInput.text?.toString()?.let { it.trim().toString().uppercase(Locale.ROOT) }
                // The code is trimmed and uppercased before the check. For example, " ab12 "
                // becomes "AB12" and is accepted, while "ab1" is rejected. A rejected code
                // finishes the whole activity, not just the dialog.
                if (code == null || code.isBlank() || code.length < 4) {
                    Toast.makeText(activity, "Código inválido", Toast.LENGTH_LONG).show()
                    activity.finish()
                } else {
                    dialog.dismiss()
                    activity.acceptPairing(code)
                }
            }

            10 -> {
                val text = payload as String
                val activity = target as ProfileActivity
                val clip = ClipData.newPlainText("Dados IPTV", text)
                val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                clipboard.setPrimaryClip(clip)
                Toast.makeText(activity, "Dados IPTV copiados.", Toast.LENGTH_SHORT).show()
                dialog.dismiss()
            }

            11 -> {
                val p = target as SharedPreferences
                val host = payload as ProfileActivity
                // `apply()` writes the flag asynchronously, and ReferralActivity starts without
                // waiting for the write.
                p.edit().putBoolean("policyAccepted", true).apply()
                host.startActivity(Intent(host, ReferralActivity::class.java))
            }

            12 -> {
                val activity = target as UserAdminActivity
                val user = payload as AdminUser
                val u = FirebaseAuth.getInstance().currentUser
                if (u == null) {
                    Toast.makeText(activity, "Admin não autenticado", Toast.LENGTH_SHORT).show()
                } else {
                    // The loading state is turned on before `getIdToken(true)`, which forces a
                    // fresh token. The success or failure callbacks then take over.
                    activity.setLoading(true)
                    u.getIdToken(true)
                        .addOnSuccessListener(SuccessDispatcher(CallbackDispatcher(25, activity, user), 16))
                        .addOnFailureListener(UserAdminFailureListener(activity, 0))
                }
            }

            13 -> {
                val email = payload as String
                val activity = target as UserAdminActivity
                FirebaseAuth.getInstance().sendPasswordResetEmail(email)
                    .addOnSuccessListener(SuccessDispatcher(UserAdminResultCallback(activity, 5), 20))
                    .addOnFailureListener(UserAdminFailureListener(activity, 3))
            }

            14 -> {
                val host0 = target as Context
                val key = payload as SeriesGroup
                val activity = host0 as? DownloadsActivity
                if (activity != null) {
                    val dl = DownloadsRepository
                    val list = dl.list(activity)
                    val episodes = mutableListOf<DownloadItem>()
                    // A positive `tmdbId` matches episodes by id. Otherwise an episode matches
                    // only when its `tmdbId` is null and its title is equal. For example, a group
                    // with tmdbId 0 and title "X" collects episodes with null tmdbId titled "X".
                    if (key.tmdbId > 0) {
                        for (c in list) {
                            if (c.type == "episode" && c.tmdbId == key.tmdbId) {
                                episodes.add(c)
                            }
                        }
                    } else {
                        for (c in list) {
                            if (c.type == "episode" && c.tmdbId == null && c.title == key.title) {
                                episodes.add(c)
                            }
                        }
                    }
                    for (ep in episodes) {
                        val pathU = ep.localPath
                        if (pathU != null) {
                            try {
                                // The stored path is parsed as a URI and its path part is used as
                                // the file. A URI without a path yields "", which names no
                                // existing file.
                                val path = Uri.parse(pathU).path ?: ""
                                val f = File(path)
                                if (f.exists()) {
                                    f.delete()
                                }
                            } catch (_: Throwable) {
                            }
                        }
                        // The repository entry is removed even when the file was missing or
                        // deleting it threw an error.
                        dl.remove(activity, ep.id)
                    }
                    Toast.makeText(activity, "Episódios da série excluídos", Toast.LENGTH_SHORT).show()
                    activity.loadDownloads()
                }
                // The dialog closes even when the context is not a DownloadsActivity, and in that
                // case nothing is deleted.
                dialog.dismiss()
            }

            else -> {
                val sheet = target as CommentsSheet
                val comment = payload as Comment
                // The comment is deleted by post id and comment id, and the result goes to the
                // sheet's callback.
                sheet.repo.deleteComment(sheet.postId, comment.id) { ok, msg -> EditResultCallback(sheet, 1).invoke(ok, msg) }
                dialog.dismiss()
            }
        }
    }
}
