/*
 * Runs one UI action on the series details screen chosen by selector: 0 sets the header favorite,
 * 2 clears it, and 1 or any other value shows a not-available toast.
 */
package app.callbacks

import android.widget.Toast
import com.jalritra.plus.DetalhesSeriesActivity

class DetalhesSeriesRunner(
    val activity: DetalhesSeriesActivity,
    val selector: Int,
) : Runnable {

    override fun run() {
        when (selector) {
            0 -> activity.headerAdapter.setFavorite(true)
            1 -> Toast.makeText(activity, "Ainda não disponível", Toast.LENGTH_SHORT).show()
            2 -> activity.headerAdapter.setFavorite(false)
            else -> Toast.makeText(activity, "Ainda não disponível", Toast.LENGTH_SHORT).show()
        }
    }
}
