/*
 * Serves two player buttons chosen by type: 0 closes the channel player and any other value tries
 * to move it into picture-in-picture mode. Before entering PiP it checks the system feature,
 * stores in playWhenResumed whether playback was active, and sizes the PiP window to the player
 * view through PipCompat. Failures end in a toast instead of a crash, with IllegalStateException
 * logged as a warning and anything else as an error.
 */
package app.callbacks

import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import android.util.Rational
import android.view.View
import android.widget.Toast
import app.platform.PipCompat
import com.jalritra.plus.PlayerChannelActivity

class PipEnterClickListener(@JvmField val activity: PlayerChannelActivity, @JvmField val type: Int) : View.OnClickListener {

    override fun onClick(v: View) {
        when (type) {
            0 -> activity.finish()
            else -> {
                // PiP counts as unsupported below Android 8.0 (API 26) or when the device lacks
                // the picture-in-picture feature.
                val supportsPip = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    activity.getPackageManager()?.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE) == true
                else false
                val logTag = activity.logTag

                if (!supportsPip) {
                    Toast.makeText(activity, "Seu dispositivo não suporta PiP", Toast.LENGTH_SHORT).show()
                } else {
                    try {
                        var isPlaying = false
                        try {
                            val player = activity.player
                            // Counts as playing when already playing or set to start when ready,
                            // such as while buffering.
                            isPlaying = player != null && (player.isPlaying || player.playWhenReady)
                        } catch (t: Throwable) {
                            // Treated as not playing
                        }
                        activity.playWhenResumed = isPlaying

                        if (Build.VERSION.SDK_INT < 26) {
                            activity.enterPictureInPictureMode()
                        } else {
                            PipCompat.prepare()
                            val builder = PipCompat.newParamsBuilder()
                            try {
                                val width = activity.playerView.getWidth()
                                val height = activity.playerView.getHeight()
                                // Sizes are zero before layout and would give an invalid Rational,
                                // so the builder then keeps its default ratio; a 1920 by 1080 view
                                // gives 16:9.
                                if (width > 0 && height > 0) {
                                    PipCompat.setAspectRatio(builder, Rational(width, height))
                                }
                            } catch (t: Throwable) {
                                // Keep the default aspect ratio
                            }
                            PipCompat.enter(activity, builder.build())
                        }
                    } catch (ise: IllegalStateException) {
                        Log.w(logTag, "enterPictureInPictureMode failed", ise)
                        Toast.makeText(activity, "Não foi possível entrar em PiP neste dispositivo.", Toast.LENGTH_SHORT).show()
                    } catch (t: Throwable) {
                        Log.e(logTag, "Unexpected error entering PiP", t)
                        Toast.makeText(activity, "Erro ao tentar PiP.", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }
}
