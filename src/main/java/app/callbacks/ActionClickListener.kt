/*
 * Handles a view click by running one of several screen actions chosen by `type`. The four untyped
 * slots `first` to `fourth` are cast to whatever that branch expects, so a wrong slot value throws
 * ClassCastException when the view is clicked, not when the listener is built. Some branches do
 * their work inline: the clipboard copy, the seen flag in preferences and the track override.
 * Others hand off to another listener or callback class with its own type code, so the results of
 * post creation, sign-in, cast picking and the referral fetch arrive there, not here. Each branch
 * returns as soon as its work is done.
 */
package app.callbacks

import android.app.AlertDialog
import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.media3.ui.PlayerView
import app.ads2.LoadingDialog
import app.util.AppHelpers
import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.chip.Chip
import com.jalritra.plus.FeedActivity
import com.jalritra.plus.InicioActivity
import com.jalritra.plus.LoginActivity
import com.jalritra.plus.PlayerChannelActivity
import com.jalritra.plus.PlayerExoActivity
import com.jalritra.plus.ReferralActivity
import com.jalritra.plus.repository.XtreamVodSource
import com.jalritra.plus.tv.EpisodesTvAdapter
import com.jalritra.plus.tv.TvPlayerActivity
import com.jalritra.plus.tv.TvSeriesDetailsActivity

class ActionClickListener(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val type: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (type) {
            0 -> {
                // from FeedActivity
                val activity = first as FeedActivity
                val postButton = second as MaterialButton
                val checkBox = third as CheckBox?
                val dialog = fourth as androidx.appcompat.app.AlertDialog
                // A null input field or null text becomes an empty string before trimming, and an
                // empty text is still passed to createPost, since nothing here checks it.
                val textToPost = activity.postInput?.text?.toString().orEmpty().trim()
                // The button is disabled before the asynchronous call so a second tap cannot start
                // a duplicate post. This method never re-enables it; the button goes to
                // FeedUpdateAction along with the result.
                postButton.isEnabled = false
                // A null checkbox counts as unchecked. The completion lambda forwards (ok, error)
                // to FeedUpdateAction with type 0, together with the button and the dialog.
                activity.repo.createPost(
                    textToPost,
                    activity.selectedImageUri,
                    activity.selectedYouTubeTitle,
                    activity.selectedYouTubeAuthor,
                    activity.selectedYouTubeVideoId,
                    activity.selectedYouTubeForceOpen,
                    activity.selectedPath,
                    checkBox != null && checkBox.isChecked,
                    { ok: Boolean, error: String? -> FeedUpdateAction(activity, postButton, dialog, 0).invoke(ok, error); Unit },
                )
                return
            }
            1 -> {
                // from InicioActivity: copy the notice text
                val activity = first as InicioActivity
                val textoAviso = second as String
                val avisoId = third as String
                val copiedBy = fourth as String
                val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // "aviso" is only the clip's descriptive label; the copied content is textoAviso.
                val clip = ClipData.newPlainText("aviso", textoAviso)
                clipboard.setPrimaryClip(clip)
                Log.d("NoticeDialog", "Texto do aviso $avisoId copiado para a área de transferência por $copiedBy")
                Toast.makeText(activity, "Aviso copiado", Toast.LENGTH_SHORT).show()
                return
            }
            2 -> {
                // from InicioActivity: mark the notice as seen and close the dialog
                val prefs = first as SharedPreferences
                val avisoId = second as String
                val uid = third as String
                val dialog = fourth as androidx.appcompat.app.AlertDialog
                // The key combines the notice id and the user id, so "a1" and "u9" give
                // notice_seen_a1_u9 and the flag is kept per user and per notice. apply() writes
                // in the background, so the dialog closes without waiting for the write.
                prefs.edit().putBoolean("notice_seen_${avisoId}_$uid", true).apply()
                Log.d("NoticeDialog", "Aviso $avisoId marcado como visto para $uid e dialog fechado")
                dialog.dismiss()
                return
            }
            3 -> {
                // from LoginActivity
                val etEmail = first as EditText
                val etPassword = second as EditText
                val tvError = third as TextView
                val activity = fourth as LoginActivity

                val email = AppHelpers.readTrimmedText(etEmail)
                // The email goes through AppHelpers.readTrimmedText, while the password is trimmed
                // here, so leading and trailing spaces in a typed password are dropped before
                // sign-in.
                val password = etPassword.text.toString().trim()
                // Any earlier error is hidden on every attempt, so an old message does not stay on
                // screen once validation passes.
                tvError.visibility = View.GONE

                if (email.isEmpty() || password.isEmpty()) {
                    tvError.text = "Preencha e-mail e senha."
                    tvError.visibility = View.VISIBLE
                } else {
                    val loadingDialog = LoadingDialog(activity)
                    loadingDialog.show("Entrando...")

                    // Because the listener is registered with the activity, the Tasks API drops it
                    // if the activity stops before sign-in completes. LoginCompleteListener with
                    // type 2 receives the loading dialog and the error view.
                    activity.auth.signInWithEmailAndPassword(email, password)
                        .addOnCompleteListener(activity, LoginCompleteListener(loadingDialog, activity, tvError, 2))
                }
                return
            }
            4 -> {
                // cast target picker for PlayerChannelActivity
                val activity = first as PlayerChannelActivity
                val targetActivity = second as PlayerChannelActivity
                val statusView = third as TextView
                val btn = fourth as View

                // Throwable is caught, so any failure while building or showing the picker ends
                // the click quietly.
                try {
                    val builder = AlertDialog.Builder(activity)
                    builder.setTitle("Transmitir para…")
                    val items = arrayOf("Google Cast", "Transmitir tela do dispositivo")
                    // The `which` index the listener gets is the item's position in `items`: 0 is
                    // Google Cast and 1 is device screen casting, so reordering the array changes
                    // what each choice does.
                    builder.setItems(items, CastDialogClickListener(activity, targetActivity, statusView, btn, 0))
                    builder.show()
                } catch (ignored: Throwable) {
                    // failures to show the picker are ignored
                }
                return
            }
            5 -> {
                // cast target picker for PlayerExoActivity
                val activity = first as PlayerExoActivity
                val playerView = second as PlayerView
                val statusView = third as TextView
                val btn = fourth as View

                try {
                    val builder = AlertDialog.Builder(activity)
                    builder.setTitle("Transmitir para…")
                    val items = arrayOf("Google Cast", "Transmitir tela do dispositivo")
                    // This is the same picker as type 4, but the listener gets the PlayerView and
                    // type code 3 instead of a second activity and 0.
                    builder.setItems(items, CastDialogClickListener(activity, playerView, statusView, btn, 3))
                    builder.show()
                } catch (ignored: Throwable) {
                    // failures to show the picker are ignored
                }
                return
            }
            6 -> {
                // from ReferralActivity
                val activity = first as ReferralActivity
                val primaryText = second as TextView
                val secondaryText = third as TextView
                val copyButton = fourth as MaterialCardView
                // The result of fetchReferralCode goes to CommentSubmitCallback with type 1, along
                // with both text views and the copy card.
                activity.fetchReferralCode(CommentSubmitCallback(activity, primaryText, secondaryText, copyButton, 1))
                return
            }
            7 -> {
                // from TvPlayerActivity
                TvPlayerActivity.onRestartClicked(
                    first as TvPlayerActivity,
                    second as String,
                    third as androidx.media3.exoplayer.ExoPlayer?,
                    fourth as Dialog,
                    view
                )
                return
            }
            8 -> {
                // from TvSeriesDetailsActivity
                TvSeriesDetailsActivity.onSeasonChipSelected(
                    first as Chip,
                    second as XtreamVodSource.SeriesInfo,
                    third as EpisodesTvAdapter,
                    fourth as TvSeriesDetailsActivity,
                    view
                )
                return
            }
            else -> {
                // applies the picked track to the player (media3's own track-row click, which sits
                // on PlayerControlView internals; the public player API does the same work)
                val player = second as androidx.media3.common.Player
                val trackGroup = third as androidx.media3.common.TrackGroup
                // `fourth` must be a non-null Int; a null value throws here.
                val trackIndex = fourth as Int
                // Nothing is applied unless the player accepts track selection parameters.
                if (player.isCommandAvailable(androidx.media3.common.Player.COMMAND_SET_TRACK_SELECTION_PARAMETERS)) {
                    // setOverrideForType replaces any existing override for that track type, and
                    // the track type is re-enabled if it was turned off. For example, picking
                    // index 2 of an audio group selects that track and turns audio back on.
                    player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
                        .setOverrideForType(androidx.media3.common.TrackSelectionOverride(trackGroup, listOf(trackIndex)))
                        .setTrackTypeDisabled(trackGroup.type, false)
                        .build()
                }
                return
            }
        }
    }
}
