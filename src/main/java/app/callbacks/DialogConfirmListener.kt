/*
 * Handles the confirm click of many different dialogs in one class: the integer type chosen at
 * construction picks a branch in onClick, and the untyped slots first, second and third carry that
 * branch's views, activity and data, which are cast back on each click. Most branches read and
 * trim dialog input, check it, then hand off to the owning activity, to a forced Firebase token
 * refresh, or to other callback objects that continue the work asynchronously. Type 11 builds a
 * second dialog whose confirm button is a new instance of this class with type 12, so those two
 * branches form a status-then-observation flow.
 */
package app.callbacks

import android.content.DialogInterface
import android.content.Intent
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.media3.exoplayer.ExoPlayer
import app.ads.DispatchAction
import app.ads2.AdsManager
import kotlin.Function0 as Callback0
import app.util.AppHelpers
import com.google.firebase.auth.FirebaseAuth
import com.jalritra.app.R
import com.jalritra.plus.AdminContentsConfigActivity
import com.jalritra.plus.ChannelAdminActivity
import com.jalritra.plus.ChatListActivity
import com.jalritra.plus.DetalhesFilmeActivity
import com.jalritra.plus.DetalhesSeriesActivity
import com.jalritra.plus.LoginActivity
import com.jalritra.plus.MyOrdersActivity
import com.jalritra.plus.PairingAcceptActivity
import com.jalritra.plus.PlayerExoActivity
import com.jalritra.plus.ProfileActivity
import com.jalritra.plus.ReportsActivity
import com.jalritra.plus.model.Channel
import com.jalritra.plus.model.ContentItem
import com.jalritra.plus.repository.ChatRoom
import com.jalritra.plus.tv.TvChannelDetailsActivity
import java.net.URLEncoder
import kotlin.jvm.internal.Ref

// Shared dialog click handler; [type] selects which dialog it serves.
class DialogConfirmListener : DialogInterface.OnClickListener {

    /**
     * Branch selector read by onClick; values 0 through 12 have their own branches and every other
     * value goes to TV channel quality selection.
     */
    @JvmField val type: Int
    /**
     * The slots are typed Any? and cast inside each branch, so a slot holding the wrong class
     * throws ClassCastException only when the button is clicked, not at construction.
     */
    @JvmField val second: Any?
    @JvmField val first: Any?
    @JvmField val third: Any?

    constructor(group: RadioGroup, customText: EditText, callback: ResultCallback2) {
        // Fixes type 12 and puts the EditText in first and the RadioGroup in second, matching the
        // casts in that branch even though the parameter order is the other way round.
        this.type = 12
        this.second = group
        this.first = customText
        this.third = callback
    }

    /**
     * Callers must supply objects in the slot order the chosen branch casts to, e.g. type 1 wants
     * the 'from' EditText, the 'to' EditText and the ChannelAdminActivity.
     */
    constructor(first: Any?, type: Int, second: Any?, third: Any?) {
        this.type = type
        this.first = first
        this.second = second
        this.third = third
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        when (this.type) {
            0 -> {
                val etNovaUrl = first as EditText
                val activity = second as AdminContentsConfigActivity
                val oldUrl = third as String?
                val newUrl = etNovaUrl.getText()?.toString()?.trim() ?: ""
                val invalidUrl = !newUrl.isBlank() &&
                    (!newUrl.startsWith("https://", true) || newUrl.any { it.isWhitespace() })
                if (invalidUrl) {
                    Toast.makeText(activity, "Domínio inválido. Use um URL começando com https://", Toast.LENGTH_LONG).show()
                } else {
                    val cleanUrl = if (newUrl.isBlank()) null else newUrl
                    // Progress is shown before the sign-in check, so the signed-out path below has
                    // to hide it again.
                    activity.progress.setVisibility(View.VISIBLE)
                    val user = FirebaseAuth.getInstance().getCurrentUser()
                    if (user == null) {
                        activity.progress.setVisibility(View.GONE)
                        Toast.makeText(activity, "Faça login para sincronizar conteúdos", Toast.LENGTH_LONG).show()
                    } else {
                        // The forced token refresh must succeed before the success listener gets
                        // the old and new URL; a failure is reported back to the activity instead.
                        user.getIdToken(true)
                            .addOnSuccessListener(TaskSuccessListener(ResultCallback2(activity, 0, oldUrl, cleanUrl), 6))
                            .addOnFailureListener(AdminContentsFailureListener(activity, 6))
                    }
                }
            }
            1 -> {
                val etFrom = first as EditText
                val etTo = second as EditText
                val activity = third as ChannelAdminActivity
                val fromText = AppHelpers.readTrimmedText(etFrom)
                val toText = AppHelpers.readTrimmedText(etTo)
                // An empty 'De' is refused because every string contains the empty string, so the
                // replace would alter every logo URL.
                if (fromText.length > 0) {
                    activity.channels = activity.channels.map { canal ->
                        val logoUrl = canal.logoUrl
                        var newLogoUrl = logoUrl
                        if (logoUrl.contains(fromText, true)) {
                            newLogoUrl = logoUrl.replace(fromText, toText, true)
                        }
                        canal.copy(logoUrl = newLogoUrl)
                    }.toCollection(ArrayList())
                    // map built a fresh ArrayList, so the adapter must be pointed at it before
                    // notifying and saving.
                    activity.adapter.items = activity.channels
                    activity.adapter.notifyDataSetChanged()
                    activity.saveChannels()
                    Toast.makeText(activity, "Imagens atualizadas e salvas", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(activity, "Informe o texto 'De'", Toast.LENGTH_SHORT).show()
                }
            }
            2 -> {
                val etName = first as EditText
                val room = second as ChatRoom
                val activity = third as ChatListActivity
                val newName = etName.getText()?.toString()?.trim() ?: ""
                // Renames only when the trimmed name is non-blank and differs from the current
                // title; the dialog closes either way.
                if (!newName.isBlank() && newName != room.title) {
                    activity.repository.renameRoom(room.id, newName) { ChatRoomCallback(activity, 5).invoke(it) }
                }
                dialog.dismiss()
            }
            3 -> {
                // DispatchAction gets the content item and pending URL and DispatchingInvoker is
                // passed as the second callback to showAd; the dialog is dismissed as soon as the
                // ad is requested.
                val activity = first as DetalhesFilmeActivity
                val contentItem = second as ContentItem
                val pendingUrl = third as String?
                AdsManager.getInstance(activity)
                    .showAd(activity, DispatchAction(activity, 2, contentItem, pendingUrl), DispatchingInvoker(activity, 3))
                dialog.dismiss()
            }
            4 -> {
                val activity = first as DetalhesFilmeActivity
                val checkBox = second as CheckBox
                val dispatch = third as DispatchAction
                // The 'ad' choice is saved from the checkbox state before the pending action runs.
                activity.savePlayChoice("ad", checkBox.isChecked())
                dispatch.invoke()
                dialog.dismiss()
            }
            5 -> {
                val activity = first as DetalhesSeriesActivity
                val checkBox = second as CheckBox
                val callback = third as Callback0<*>
                // Same flow as type 4 but for series, with a plain zero-argument function as the
                // continuation.
                activity.savePlayChoice("ad", checkBox.isChecked())
                callback.invoke()
                dialog.dismiss()
            }
            6 -> {
                val etEmail = first as EditText
                val tvStatus = second as TextView
                val activity = third as LoginActivity
                // The email is only trimmed here; sendPasswordReset handles it and writes its
                // outcome into tvStatus.
                LoginActivity.sendPasswordReset(tvStatus, activity, etEmail.getText().toString().trim())
            }
            7 -> {
                val etTitle = first as EditText
                val spinner = second as Spinner
                val activity = third as MyOrdersActivity
                val trimmedTitle = AppHelpers.readTrimmedText(etTitle)
                // Spinner position 0 searches movies; any other position searches TV shows.
                val type = if (spinner.getSelectedItemPosition() == 0) "movie" else "tv"
                // An empty title does nothing and shows no message.
                if (trimmedTitle.length != 0) {
                    activity.progress.setVisibility(View.VISIBLE)
                    // The title is URL-encoded as UTF-8, e.g. 'O Poderoso Chefão' becomes
                    // 'O+Poderoso+Chef%C3%A3o', and results are asked for in pt-BR.
                    val url = if (type.equals("movie")) {
                        "https://api.themoviedb.org/3/search/movie?api_key=YOUR_TMDB_API_KEY&language=pt-BR&query=" + URLEncoder.encode(trimmedTitle, "UTF-8")
                    } else {
                        "https://api.themoviedb.org/3/search/tv?api_key=YOUR_TMDB_API_KEY&language=pt-BR&query=" + URLEncoder.encode(trimmedTitle, "UTF-8")
                    }
                    // The request runs on a new thread to keep it off the UI thread; the runnable
                    // gets the activity and the media type to deliver results.
                    Thread(MergedRunnable(url, 11, activity, type)).start()
                }
            }
            8 -> {
                val etNickname = first as EditText
                val activity = second as PairingAcceptActivity
                val pairingId = third as String?
                val newNickname = etNickname.getText()?.toString()?.trim() ?: ""
                // The dialog is closed before the sign-in check, so a signed-out user sees only
                // the toast.
                dialog.dismiss()
                val user = FirebaseAuth.getInstance().getCurrentUser()
                if (user == null) {
                    Toast.makeText(activity, "Faça login para alterar o apelido", Toast.LENGTH_LONG).show()
                } else {
                    // After a forced token refresh the pairing id and new nickname are passed on;
                    // failures go to the pairing failure listener.
                    user.getIdToken(true)
                        .addOnSuccessListener(CallbackSuccessListener(ResultCallback2(activity, 9, pairingId, newNickname), 18))
                        .addOnFailureListener(PairingFailureListener(activity, 2))
                }
            }
            9 -> {
                val exoPlayer = first as ExoPlayer
                val playerActivity = second as PlayerExoActivity
                val logTag = playerActivity.logTag
                val langs = third as ArrayList<String?>
                val exoController = exoPlayer
                val params = exoController.trackSelectionParameters
                val newBuilderBase = params.buildUpon()
                // Track type 3 is text (subtitles)
                if (which == 0) {
                    newBuilderBase.setTrackTypeDisabled(3, true)
                    playerActivity.setSubtitlesEnabled(false)
                    Log.d(logTag, "[subs] User disabled subtitles")
                } else {
                    val selectedLang = langs.get(which)
                    newBuilderBase.setTrackTypeDisabled(3, false)
                    // A null language entry turns text tracks on without changing the preferred
                    // language.
                    selectedLang?.let { newBuilderBase.setPreferredTextLanguage(it) }
                    playerActivity.setSubtitlesEnabled(true)
                    Log.d(logTag, "[subs] User selected subtitle: lang=$selectedLang")
                }
                // The parameters object is immutable, so the rebuilt one replaces the player's
                // set.
                exoController.trackSelectionParameters = newBuilderBase.build()
                dialog.dismiss()
            }
            10 -> {
                val options = first as Array<String>
                val hasPhoto = second as Ref.BooleanRef
                val activity = third as ProfileActivity
                val requestCode = activity.pickImageRequest
                Log.d("ProfileActivity", "Opção selecionada no dialog: " + options.get(which))
                // With a photo the options are pick (0), remove (1) and view (2); without one only
                // index 0, pick, does anything.
                if (hasPhoto.element) {
                    if (which == 0) {
                        activity.startActivityForResult(Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode)
                    } else if (which == 1) {
                        Log.d("ProfileActivity", "Usuário escolheu remover foto.")
                        val currentUser = activity.auth.getCurrentUser()
                        if (currentUser != null) {
                            // The uid is captured so the next check can spot a different signed-in
                            // user; on a mismatch the callback is told false.
                            val uid = currentUser.getUid()
                            val resultCallback = ResultCallback2(activity, 11, currentUser, hasPhoto)
                            val currentUser2 = activity.auth.getCurrentUser()
                            // Only proceed if the signed-in user did not change meanwhile
                            if (currentUser2 != null && currentUser2.getUid() == uid) {
                                // A nested callback holding the uid and activity carries out the
                                // removal after the token refresh and wraps resultCallback, which
                                // also receives failures through ErrorRouter.
                                currentUser2.getIdToken(true)
                                    .addOnSuccessListener(CallbackSuccessListener(ResultCallback2(resultCallback, 12, uid, activity), 29))
                                    .addOnFailureListener(ErrorRouter(resultCallback, 10))
                            } else {
                                resultCallback.invoke(false)
                            }
                        }
                    } else if (which == 2) {
                        Log.d("ProfileActivity", "Usuário escolheu visualizar foto.")
                        // Shows the drawable already in the profile image view full screen,
                        // without loading anything.
                        val view = activity.getLayoutInflater().inflate(R.layout.dialog_fullscreen_image, null)
                        view.findViewById<ImageView>(R.id.fullscreenImageView)
                            .setImageDrawable((activity.binding.imageProfilePic as ImageView).getDrawable())
                        androidx.appcompat.app.AlertDialog.Builder(activity)
                            .setView(view)
                            .setPositiveButton("Fechar", DismissDialogListener(4))
                            .show()
                    }
                } else if (which == 0) {
                    activity.startActivityForResult(Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI), requestCode)
                }
            }
            11 -> {
                val options = first as List<String>
                val activity = second as ReportsActivity
                val report = third as GroupedReport
                // which indexes the status list directly, so options must match the dialog items
                // in order.
                val selectedStatus = options.get(which)
                dialog.dismiss()
                // Only 'resolvido' asks for an observation; every other status is saved at once
                // with a null note.
                if (selectedStatus == "resolvido") {
                    val callback = ResultCallback2(activity, report, selectedStatus, 13)
                    // Movies get three preset observations and other media types four, the extra
                    // one about unavailable seasons.
                    val defaultObservations = if (report.mediaType.equals("movie", ignoreCase = true)) {
                        listOf("Filme removido por não ter sido encontrado", "Não foram encontrados erros", "Erro corrigido")
                    } else {
                        listOf("Episódio removido por não ter sido encontrado", "Não foram encontrados erros", "Erro corrigido", "Temporada não disponível/indisponível")
                    }
                    val contentLayout = LinearLayout(activity)
                    // 1 is LinearLayout.VERTICAL, used for both the layout and the radio group.
                    contentLayout.setOrientation(1)
                    contentLayout.setPadding(48, 24, 48, 0)
                    val instructionText = TextView(activity)
                    instructionText.setText("Selecione uma observação padrão ou escreva a sua:")
                    instructionText.setPadding(0, 0, 0, 16)
                    contentLayout.addView(instructionText)
                    val radioGroup = RadioGroup(activity)
                    radioGroup.setOrientation(1)
                    defaultObservations.forEach { obs ->
                        radioGroup.addView(RadioButton(activity).apply {
                            setText(obs)
                        })
                    }
                    contentLayout.addView(radioGroup)
                    val etCustomObservation = EditText(activity)
                    etCustomObservation.setHint("Observação (opcional)")
                    etCustomObservation.setMinLines(2)
                    etCustomObservation.setMaxLines(4)
                    contentLayout.addView(etCustomObservation)
                    // Confirm runs the type 12 branch through the three-argument constructor,
                    // which hands the joined observation to the callback built above; Cancel does
                    // nothing.
                    androidx.appcompat.app.AlertDialog.Builder(activity)
                        .setTitle("Observação de resolução")
                        .setView(contentLayout)
                        .setNegativeButton("Cancelar", null)
                        .setPositiveButton("Confirmar", DialogConfirmListener(radioGroup, etCustomObservation, callback))
                        .show()
                } else {
                    activity.addReport(report.ids, selectedStatus, null)
                }
            }
            12 -> {
                val radioGroup = second as RadioGroup
                val etCustomObservation = first as EditText
                val callback = third as ResultCallback2
                // -1 means no radio button is checked, which yields an empty preset text.
                val radioSelectedObservation = if (radioGroup.getCheckedRadioButtonId() != -1) {
                    radioGroup.findViewById<RadioButton>(radioGroup.getCheckedRadioButtonId())?.getText()?.toString()?.trim() ?: ""
                } else ""
                val customObservation = etCustomObservation.getText()?.toString()?.trim() ?: ""
                // Empty parts are dropped before joining, e.g. 'Erro corrigido' plus custom 'ok'
                // gives 'Erro corrigido | ok', custom alone gives 'ok', and neither gives an empty
                // string.
                val resolution = listOf(radioSelectedObservation, customObservation)
                    .filter { it.length > 0 }
                    .joinToString(" | ")
                callback.invoke(resolution)
                dialog.dismiss()
            }
            else -> {
                // Any other type is treated as a quality choice for a TV channel, with the clicked
                // index passed through.
                TvChannelDetailsActivity.onQualitySelected(first as TvChannelDetailsActivity, second as ArrayList<Channel>, third as Channel, dialog, which)
            }
        }
    }
}
