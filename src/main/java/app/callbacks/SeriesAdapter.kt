package app.callbacks

import com.jalritra.plus.CanaisActivity
import com.jalritra.plus.model.Channel

/**
 * Told by a channel row when its favourite star changes (after the star animation); the channel
 * list is redrawn so the row shows its new state.
 */
class SeriesAdapter(val activity: CanaisActivity) : (Channel, Boolean) -> Unit {
    override fun invoke(channel: Channel, favorite: Boolean) {
        activity.onFavoriteChanged(channel, favorite)
    }
}
