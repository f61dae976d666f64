/*
 * Wraps one of four deferred actions as a no-argument function, so it can be handed to anything
 * expecting () -> Unit and run later. The two typed constructors fix mode 2 or 1 and store their
 * arguments in generic slots. The general constructor takes the mode and the slots directly, and
 * it is the only way to reach mode 0 or the overlay branch. When invoked, the mode decides how the
 * slots are cast back and which single downstream call is made.
 */
package app.callbacks

import android.content.Intent
import android.content.SharedPreferences
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.media3.ui.PlayerView
import app.ads2.Item
import app.ads2.LoadingDialog
import com.jalritra.plus.DetalhesSeriesActivity
import com.jalritra.plus.InicioActivity
import com.jalritra.plus.repository.VodRepository
import com.jalritra.plus.tv.TvPlayerActivity
import kotlin.jvm.internal.Ref

class ActionCallback : () -> Unit {
    private val mode: Int
    /**
     * Typed as KeyEvent.Callback because both Activity and View implement it. That lets this slot
     * hold an activity in modes 0 to 2 and a TextView in the overlay branch.
     */
    private val host: KeyEvent.Callback
    private val primary: Any?
    private val secondary: Any?
    private val tertiary: Any?
    private val extra: Any?

    constructor(
        intent: Intent,
        activity: InicioActivity,
        item: Item,
        dialog: LoadingDialog,
        text: String,
    ) {
        mode = 2
        host = activity
        primary = dialog
        secondary = text
        tertiary = item
        extra = intent
    }

    constructor(
        activity: InicioActivity,
        dialog: LoadingDialog,
        preferences: SharedPreferences,
        flag: Ref.BooleanRef,
        ref: Ref.ObjectRef<*>,
    ) {
        mode = 1
        host = activity
        primary = dialog
        secondary = preferences
        // Each slot must get the type that invoke casts it to for this mode. Here the flag goes to
        // extra and the reference to tertiary, the reverse of the parameter order.
        extra = flag
        tertiary = ref
    }

    constructor(
        primary: Any?,
        host: KeyEvent.Callback,
        secondary: Any?,
        tertiary: Any?,
        extra: Any?,
        mode: Int,
    ) {
        this.mode = mode
        this.primary = primary
        this.host = host
        this.secondary = secondary
        this.tertiary = tertiary
        this.extra = extra
    }

    override fun invoke() {
        when (mode) {
            0 -> {
                // A slot holding the wrong type for the current mode throws ClassCastException at
                // these casts.
                val dialog = primary as LoadingDialog
                val activity = host as DetalhesSeriesActivity
                val text = secondary as String
                val seasonRef = tertiary as Ref.ObjectRef<*>
                val season = extra as SeriesSeasonItem
                dialog.dismiss2()
                // Throws if the reference holds null, and any Number is truncated to Int, e.g. 2.0
                // becomes 2.
                activity.loadEpisodes((seasonRef.element!! as Number).toInt(), season.id, text)
            }
            1 -> {
                val activity = host as InicioActivity
                val dialog = primary as LoadingDialog
                val preferences = secondary as SharedPreferences
                val flag = extra as Ref.BooleanRef
                val ref = tertiary as Ref.ObjectRef<*>
                // The load callback gets the same five values plus its own mode 0.
                VodRepository.getContents(activity, ContentsLoadCallback(activity, dialog, preferences, flag, ref, 0))
            }
            2 -> {
                val activity = host as InicioActivity
                val dialog = primary as LoadingDialog
                val text = secondary as String
                val item = tertiary as Item
                val intent = extra as Intent
                // runOnUiThread runs the task at once on the main thread and queues it from any
                // other thread.
                activity.runOnUiThread(OpenPlayerTask(dialog, text, item, intent, activity, 1))
            }
            else ->
                TvPlayerActivity.updatePlayerOverlay(
                    primary as TvPlayerActivity,
                    host as TextView,
                    secondary as TextView,
                    tertiary as PlayerView,
                    extra as View,
                )
        }
    }
}
