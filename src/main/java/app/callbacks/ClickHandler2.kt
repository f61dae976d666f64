/*
 * Routes clicks for many unrelated screens through one listener, where the integer selector picks
 * the behavior and target, value and extra carry the objects that behavior needs. Every branch
 * casts those three fields to its own expected types, so a listener must be built with the
 * selector matching the argument order that branch reads. Branches open a dialog whose buttons get
 * their own listener objects, start an activity, or hand the click to a static handler or async
 * callback defined elsewhere.
 */
package app.callbacks

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.InputType
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FirebaseFirestore
import com.jalritra.app.R
import com.jalritra.plus.CanaisActivity
import com.jalritra.plus.ChannelAdminActivity
import com.jalritra.plus.DetalhesCanaisActivity
import com.jalritra.plus.DetalhesFilmeActivity
import com.jalritra.plus.DetalhesSeriesActivity
import com.jalritra.plus.InicioActivity
import com.jalritra.plus.LoginActivity
import com.jalritra.plus.PairingAcceptActivity
import com.jalritra.plus.PlayerChannelActivity
import com.jalritra.plus.model.Canal
import com.jalritra.plus.model.ChannelCategory
import com.jalritra.plus.model.ContentItem
import com.jalritra.plus.model.Post
import com.jalritra.plus.tv.EpisodesTvAdapter
import com.jalritra.plus.tv.TvChannelZappingActivity
import com.jalritra.plus.tv.TvEpisode
import com.jalritra.plus.tv.TvFilmesFragment
import com.jalritra.plus.tv.TvSeriesFragment
import app.ads2.FavoritesStore
import app.feed.CommentsSheet
import app.feed.ContentAdapter
import app.feed.ContentViewHolder
import app.feed.VideoViewHolder
import kotlin.jvm.internal.Ref
import app.util.AppHelpers
import java.util.Locale
import java.util.concurrent.Executor

/**
 * The fields are untyped, and their meaning changes with the selector. A mismatch between selector
 * and argument types fails only at click time, with a ClassCastException from the branch's cast.
 */
class ClickHandler2(
    val target: Any?,
    val selector: Int,
    val value: Any?,
    val extra: Any?,
) : View.OnClickListener {
    /**
     * Reorders its arguments into the primary constructor so callers can pass the string value in
     * another position. The resulting listener behaves the same as one built with the primary
     * constructor.
     */
    constructor(target: Any?, extra: Any?, value: String?, selector: Int) : this(target, selector, value, extra)
    /**
     * Same as the constructor above, but with the string value first.
     */
    constructor(value: String?, target: Any?, extra: Any?, selector: Int) : this(target, selector, value, extra)

    /**
     * The clicked view is only forwarded in selectors 9 to 12. Every other branch works from the
     * fields alone.
     */
    override fun onClick(view: View) {
        when (selector) {
            0 -> {
                val activity = target as CanaisActivity
                val key = value as String
                val chCat = extra as ChannelCategory
                // A signed-out user gets only a toast and is never shown the prompt.
                val uid = FirebaseAuth.getInstance().currentUser?.uid
                if (uid == null) {
                    Toast.makeText(activity, "Não autenticado", Toast.LENGTH_SHORT).show()
                } else {
                    // The category is not opened here. CategoryAccessAction gets the uid, key and
                    // category and is run from BiometricPromptCallback once the prompt reports its
                    // result.
                    val action = CategoryAccessAction(activity, uid, key, chCat, 0)
                    val executor: Executor = androidx.core.content.ContextCompat.getMainExecutor(activity)
                    // Pede confirmação biométrica antes de abrir a categoria
                    val prompt = androidx.biometric.BiometricPrompt(activity, executor, BiometricPromptCallback(0, action))
                    val promptInfo = androidx.biometric.BiometricPrompt.PromptInfo.Builder()
                    promptInfo.setTitle("Confirmar identidade")
                    promptInfo.setSubtitle("Use sua digital ou senha do aparelho para acessar o conteúdo adulto.")
                    // Allowing the device credential lets a PIN, pattern or password stand in for
                    // a fingerprint on devices without biometrics enrolled.
                    promptInfo.setDeviceCredentialAllowed(true)
                    prompt.authenticate(promptInfo.build())
                }
            }
            1 -> {
                val channel = target as Canal?
                val activity = value as ChannelAdminActivity
                val dialog = extra as androidx.appcompat.app.AlertDialog
                // With a null channel nothing is removed and the dialog stays open.
                if (channel != null) {
                    // The match is by id, so every entry sharing that id is removed, not just one.
                    // The list is then persisted before the dialog closes.
                    activity.channels.removeAll { it.id == channel.id }
                    activity.saveChannels()
                    dialog.dismiss()
                }
            }
            2 -> {
                val activity = target as DetalhesFilmeActivity
                val itemRef = value as Ref.ObjectRef<ContentItem>
                val favoriteIcon = extra as ImageView
                // The icon is set from the state returned by the toggle rather than from a locally
                // flipped flag, so it matches what the store holds.
                val nowFavorite = FavoritesStore.toggleFavorite(activity, itemRef.element)
                Log.d("DetalhesFilmeLog", "[FavToggleLocal] nowFavorite=$nowFavorite for id='${itemRef.element.id}' tmdbId=${itemRef.element.tmdbId} type='${itemRef.element.type}' viewingLink='${itemRef.element.viewingLink}'")
                favoriteIcon.setImageResource(if (nowFavorite) R.drawable.favorito_on else R.drawable.favorito_off)
            }
            3 -> {
                val activity = target as DetalhesFilmeActivity
                val itemRef = extra as Ref.ObjectRef<ContentItem>
                val mediaType = value as String
                // The item is read from the ref once, now, so the report form submits the item as
                // it was when the dialog opened, even if the ref changes later.
                val item = itemRef.element
                val inflate = activity.layoutInflater.inflate(R.layout.dialog_report, null)
                val player_trava = inflate.findViewById<MaterialCheckBox>(R.id.checkPlayerTrava)
                val player_nao_funciona = inflate.findViewById<MaterialCheckBox>(R.id.checkPlayerNaoFunciona)
                val conteudo_incorreto = inflate.findViewById<MaterialCheckBox>(R.id.checkConteudoIncorreto)
                val descricao = inflate.findViewById<TextInputEditText>(R.id.inputDescricao)
                val cancelar = inflate.findViewById<MaterialButton>(R.id.btnCancelar)
                val enviar = inflate.findViewById<MaterialButton>(R.id.btnEnviar)
                val builder = com.google.android.material.dialog.MaterialAlertDialogBuilder(activity, 0).setView(inflate)
                builder.setCancelable(true)
                val create = builder.create()
                // Cancel only dismisses the dialog. The send listener gets the three checkboxes,
                // the description field and the dialog, so it can read the form and close it
                // itself.
                cancelar.setOnClickListener(DialogDismissListener(create, 0))
                enviar.setOnClickListener(
                    ReportFormSubmitListener(
                        descricao,
                        activity,
                        mediaType,
                        item,
                        activity,
                        player_trava,
                        player_nao_funciona,
                        conteudo_incorreto,
                        create
                    )
                )
                create.show()
            }
            4 -> {
                val itemRef = target as Ref.ObjectRef<ContentItem>
                val firebaseUser = value as FirebaseUser?
                val activity = extra as DetalhesFilmeActivity
                val viewingLink = itemRef.element.viewingLink
                Log.d("DetalhesFilmeLog", "PlayClick: viewingLink(original)=" + (viewingLink ?: "<null>"))
                val path = itemRef.element.viewingLink
                // A null or blank viewingLink falls back to the path "/movie/<tmdbId>.mp4". A
                // non-blank link is used as it is.
                val baseUrl = if (path != null) {
                    (if (path.isBlank()) null else path) ?: "/movie/" + itemRef.element.tmdbId + ".mp4"
                } else {
                    "/movie/" + itemRef.element.tmdbId + ".mp4"
                }
                // Example: a viewingLink of "  " with tmdbId 603 gives "/movie/603.mp4".
                Log.d("DetalhesFilmeLog", "PlayClick: baseUrl/path escolhido=$baseUrl tmdbId=${itemRef.element.tmdbId}")
                // A signed-in user's document is fetched first. Success goes through
                // SuccessDispatcher2 with selector 1 to MovieDetailsCallback, and failure goes to
                // MovieDownloadFailureListener. Both receive the same base URL and item ref.
                if (firebaseUser != null) {
                    AppHelpers.fetchUserDocument(
                        firebaseUser,
                        FirebaseFirestore.getInstance().collection("users")
                    )
                        .addOnSuccessListener(SuccessDispatcher2(MovieDetailsCallback(activity, baseUrl, itemRef, 0), 1))
                        .addOnFailureListener(MovieDownloadFailureListener(activity, baseUrl, itemRef, 0))
                } else {
                    // Without a user, playback starts at once with the flag set to false, skipping
                    // the Firestore lookup.
                    DetalhesFilmeActivity.startPlayback(activity, baseUrl, itemRef, false)
                }
            }
            5 -> {
                val dialog = target as androidx.appcompat.app.AlertDialog
                val activity = extra as InicioActivity
                val packageName = value as String
                // The dialog is dismissed before the store is launched, so it is gone whichever
                // intent ends up being started.
                dialog.dismiss()
                val intent = Uri.parse("market://details?id=" + packageName)
                val intent2 = Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)
                val intent3: Intent
                // The market: link pinned to the Play Store package is tried first. If starting it
                // throws, for example when no activity can handle it, the https store page is
                // opened instead.
                try {
                    intent3 = Intent("android.intent.action.VIEW", intent)
                    intent3.setPackage("com.android.vending")
                    intent3.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    activity.startActivity(intent3)
                } catch (e: Exception) {
                    val intent4 = Intent("android.intent.action.VIEW", intent2)
                    intent4.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    activity.startActivity(intent4)
                }
            }
            6 -> {
                val emailField = target as EditText
                val activity = value as LoginActivity
                val statusView = extra as TextView
                // Lowercasing with Locale.ROOT keeps the address independent of the device
                // language's casing rules.
                val email = AppHelpers.readTrimmedText(emailField).lowercase(Locale.ROOT)
                // A non-empty address sends the reset at once. An empty one opens a dialog asking
                // for the address, whose Enviar button is handled by DialogConfirmListener with
                // selector 6.
                if (email.length > 0) LoginActivity.sendPasswordReset(statusView, activity, email) else {
                    val dialogEmailField = EditText(activity).apply { this.hint = "Seu e-mail"; this.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS }
                    androidx.appcompat.app.AlertDialog.Builder(activity).setTitle("Recuperar senha")
                        .setMessage("Informe o e-mail cadastrado para receber o link de redefinição.")
                        .setView(dialogEmailField)
                        .setPositiveButton("Enviar", DialogConfirmListener(dialogEmailField, 6, statusView, activity))
                        .setNegativeButton("Cancelar", null).show()
                }
            }
            7 -> {
                val activity = target as PairingAcceptActivity
                val item = extra as DeviceItem
                val deviceName = value as String
                // The code is captured now, so the disconnect action targets this item even if the
                // dialog stays open while the list changes.
                val code = item.code
                androidx.appcompat.app.AlertDialog.Builder(activity).setTitle("Desconectar dispositivo").setMessage("Deseja desconectar $deviceName?")
                    .setPositiveButton("Desconectar", DeviceDisconnectAction(activity, code, 0))
                    .setNegativeButton(android.R.string.cancel, null).show()
            }
            8 -> {
                val modeRef = target as Ref.IntRef
                val activity = value as PlayerChannelActivity
                val button = extra as ImageButton
                // Alterna o modo de redimensionamento: 0 (fit) -> 3 (fill) -> 4 (zoom) -> 0
                val mode = when (modeRef.element) {
                    0 -> 3
                    3 -> 4
                    else -> 0
                }
                // The ref is shared across clicks, so the next click continues the cycle from
                // here.
                modeRef.element = mode
                activity.playerView.resizeMode = mode
                // The label names the mode just applied. Example: going from 3 to 4 sets "Mudar
                // para modo Zoom".
                button.contentDescription = when (modeRef.element) {
                    0 -> "Ajustar (Fit)"
                    3 -> "Preencher (Fill)"
                    4 -> "Zoom"
                    else -> "Ajustar"
                }.let { "Mudar para modo $it" }
            }
            // Selectors 9 to 12 only delegate to static handlers, and each handler takes its
            // arguments in a different order, so the casts here must follow that order.
            9 -> EpisodesTvAdapter.handleItemClick(target as EpisodesTvAdapter, value as EpisodesTvAdapter.VH, extra as TvEpisode, view)
            10 -> TvChannelZappingActivity.onCategoryChipClicked(
                value as String,
                target as TvChannelZappingActivity,
                extra as String,
                view
            )
            11 -> TvFilmesFragment.onSortOptionClicked(value as String, target as TvFilmesFragment, extra as List<*>, view)
            12 -> TvSeriesFragment.onSortSelected(value as String, target as TvSeriesFragment, extra as List<*>, view)
            13 -> {
                val sheet = target as CommentsSheet
                val xetComment = value as EditText
                val sendComment = extra as MaterialButton
                // A signed-out user is sent to login, and the typed text is left in the field.
                if (FirebaseAuth.getInstance().currentUser == null) {
                    sheet.startActivity(Intent(sheet.requireContext(), LoginActivity::class.java))
                } else {
                    val comment = xetComment.text?.toString()?.trim() ?: ""
                    // Blank or whitespace-only text is ignored without feedback.
                    if (!comment.isBlank()) {
                        val username = sheet.userName
                        // The button is disabled before the request so repeated taps don't submit
                        // the same comment again. It is passed to CommentSubmitCallback together
                        // with the field, sheet and username.
                        sendComment.isEnabled = false
                        sheet.repo.addComment(
                            sheet.postId, comment, username,
                            CommentSubmitCallback(sendComment, xetComment, sheet, username, 2)
                        )
                    }
                }
            }
            14 -> {
                val viewholder = target as ContentViewHolder
                val clickedView = value as View
                val contentadapter = extra as ContentAdapter
                // A holder with no bound item ignores the click.
                val item = viewholder.item ?: return
                val context = clickedView.context
                Log.d("ContentItemAdapter", "Item clicado: title=${item.title}, type=${item.type}, tmdbId=${item.tmdbId}")
                // The adapter listener, if set, runs before any of the early returns below, so it
                // is notified even when no screen is opened.
                contentadapter.listener?.invoke(item)
                // Adapters with stable ids only notify the listener and never navigate.
                if (contentadapter.hasStableIds) return
                val activity = context as? Activity
                // A screen started with select_mode true also suppresses navigation. A context
                // that is not an Activity skips this check and continues.
                if (activity?.intent?.getBooleanExtra("select_mode", false) == true) return
                // Only "movie" and "tv" open a details screen, and only the series screen gets the
                // content_type extra. Any other type logs a warning and nothing opens.
                val intent = when (item.type) {
                    "movie" -> {
                        Log.d("ContentItemAdapter", "Abrindo DetalhesFilmeActivity para tmdbId=${item.tmdbId}")
                        Intent(context, DetalhesFilmeActivity::class.java)
                    }
                    "tv" -> {
                        Log.d("ContentItemAdapter", "Abrindo DetalhesSeriesActivity para tmdbId=${item.tmdbId}")
                        Intent(context, DetalhesSeriesActivity::class.java).apply { this.putExtra("content_type", "series") }
                    }
                    else -> {
                        Log.w("ContentItemAdapter", "Tipo desconhecido: ${item.type}")
                        null
                    }
                }
                intent?.putExtra("content_item", item)
                if (intent != null) context.startActivity(intent)
            }
            else -> {
                // Every selector not listed above lands here, including negative ones, and handles
                // a tap on a post's mention.
                val vh = target as VideoViewHolder
                val item = value as Post
                val tvCheckin = extra as MaterialButton
                val context = vh.itemView.context
                when (item.mentionType) {
                    "movie" -> {
                        // Movies and series need a numeric mention id. Example: "603" opens the
                        // details for 603, while "abc" or null parses to null and nothing happens.
                        val tmdbId = item.mentionId?.toIntOrNull()
                        if (tmdbId != null) {
                            context.startActivity(
                                Intent(context, DetalhesFilmeActivity::class.java)
                                    .putExtra("content_type", "movie").putExtra("tmdbId", tmdbId)
                            )
                        }
                    }
                    "series" -> {
                        val tmdbId = item.mentionId?.toIntOrNull()
                        if (tmdbId != null) {
                            context.startActivity(
                                Intent(context, DetalhesSeriesActivity::class.java)
                                    .putExtra("content_type", "series").putExtra("tmdbId", tmdbId)
                            )
                        }
                    }
                    "channel" -> context.startActivity(
                        Intent(context, DetalhesCanaisActivity::class.java)
                            .putExtra("channel_id", item.mentionId)
                            .putExtra("channel_title", item.mentionTitle)
                            .putExtra("channel_image_url", item.mentionPosterUrl)
                    )
                    else -> tvCheckin.visibility = View.GONE
                }
            }
        }
    }
}
