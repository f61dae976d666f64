/*
 * Keeps the player activity's subtitle flag matched to the current track selection. On every
 * tracks change it looks for a selected text group, passes the result to setSubtitlesEnabled, and
 * logs it.
 */
package app.callbacks

import androidx.media3.common.Tracks.Group as i1_2
import androidx.media3.common.Tracks as j1_2
import androidx.media3.common.Player.Listener as v0_2
import android.util.Log
import com.jalritra.plus.PlayerExoActivity

class PlayerTracksListener(
    val activity: PlayerExoActivity
) : v0_2 {

    override fun onTracksChanged(tracks: j1_2) {
        // Atualiza a flag de legenda selecionada (grupo de texto, tipo 3, selecionado).
        val subsSelected = run {
            if (tracks.groups.isEmpty()) {
                return@run false
            }

            var hasSelectedSubtitle = false
            for (group in tracks.groups) {
                val info = group as i1_2
                // The scan stops at the first match. A list with no groups, or with only
                // unselected text groups, gives false.
                if (info.type == 3 && info.isSelected) {
                    hasSelectedSubtitle = true
                    break
                }
            }

            hasSelectedSubtitle
        }

        activity.setSubtitlesEnabled(subsSelected)
        Log.d(activity.logTag, "[subs] onTracksChanged: selected=$subsSelected (persisted)")
    }
}
