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

/**
 * One click listener shared by several screens. `type` picks the branch and fixes how
 * first..fourth are cast, so a mismatched combination throws ClassCastException on click.
 */
class ActionClickListenerLibrary(
    val first: Any?,
    val second: Any?,
    val third: Any?,
    val fourth: Any?,
    val type: Int,
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (type) {
            else -> {
                // applies the picked track to the player, then closes the dialog
                val adapter = first as l4.f_2
                val player = second as a2.x0_2
                val trackGroup = third as a2.d1
                val track = fourth as l4.m_2
                val basePlayer = player as a2.i
                // Nothing is applied unless j(29) returns true; otherwise the dialog stays open.
                if (basePlayer.j(29)) {
                    val exoPlayer = basePlayer as h2.a0_2
                    val parameters = exoPlayer.W() as w2.j
                    val builder = w2.i(parameters)
                    builder.e(a2.e1_2(trackGroup, u8.h0_2.t(track.b)))
                    builder.i(track.a.b.c, false)
                    exoPlayer.m0(builder.a())
                    val trackName = track.c
                    // The label array is only updated when adapter.c is 0; other values leave it
                    // unchanged.
                    when (adapter.c) {
                        0 -> (adapter.d.C.c as Array<String>)[1] = trackName
                        else -> {}
                    }
                    // Dismissed only after the new parameters have been passed to m0.
                    adapter.b.H.dismiss()
                }
                return
            }
        }
    }
}
