package ui

import android.content.DialogInterface
import android.widget.CheckBox
import com.jalritra.plus.DetalhesSeriesActivity

/**
 * "Play episode" button of the series play-choice dialog (kind 5): stores the "ad" choice when
 * "remember" is checked (or clears it), then starts playback.
 */
class ActionClickListener(
    @JvmField val activity: DetalhesSeriesActivity,
    @JvmField val kind: Int,
    @JvmField val remember: CheckBox,
    @JvmField val onPlay: () -> Unit,
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        activity.savePlayChoice("ad", remember.isChecked)
        onPlay()
    }
}
