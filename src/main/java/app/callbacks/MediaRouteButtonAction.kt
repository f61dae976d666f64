package app.callbacks

import androidx.mediarouter.app.MediaRouteButton

/**
 * Posted after the cast options dialog closes: opens the cast device picker by clicking the
 * (hidden) media route button. Kinds 0 (live channel player) and 2 (VOD player).
 */
class MediaRouteButtonAction(
    @JvmField val button: MediaRouteButton,
    @JvmField val kind: Int,
) : Runnable {

    override fun run() {
        when (kind) {
            else -> button.performClick()
        }
    }
}
