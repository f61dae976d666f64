/*
 * Implements both a no-argument and a Boolean function type. The no-argument form opens an episode
 * directly in mode 0; in other modes it opens one only when the activity is resolved and otherwise
 * starts PremiumActivity. The Boolean form reports a favourite toggle. Instances from the
 * two-argument constructor have null holder, state and item, so only the Boolean form suits them.
 */
package app.callbacks

import android.content.Intent
import android.widget.Toast
import com.jalritra.plus.DetalhesSeriesActivity
import com.jalritra.plus.PremiumActivity
import com.jalritra.plus.model.ContentItem
import kotlin.jvm.internal.Ref

class SeriesDetailsCallback(val activity: DetalhesSeriesActivity, val holder: Ref.ObjectRef<Int?>?, val stateHolder: EpisodeInfo?, val item: ContentItem?, val mode: Int) : () -> Unit, (Boolean) -> Unit {
    /**
     * Kinds 7 (added) and 8 (removed) receive the outcome of a favourite toggle as a Boolean.
     */
    constructor(activity: DetalhesSeriesActivity, mode: Int) : this(activity, null, null, null, mode)

    override fun invoke() {
        when (mode) {
            0 -> DetalhesSeriesActivity.openEpisode(activity, holder!!, stateHolder!!, item!!, false)
            else -> if (activity.resolved) { DetalhesSeriesActivity.openEpisode(activity, holder!!, stateHolder!!, item!!, true) } else { activity.startActivity(Intent(activity, PremiumActivity::class.java)) }
        }
        return Unit
    }

    /**
     * The header already shows the new state; a failed write puts the previous one back.
     */
    override fun invoke(ok: Boolean) {
        // Any mode other than 7 is treated as a removal.
        val added = mode == 7
        if (ok) {
            Toast.makeText(activity, if (added) "Adicionado à sua lista" else "Removido da sua lista", Toast.LENGTH_SHORT).show()
        } else {
            // Example: a failed add (mode 7) sets the favourite back to false in both the activity
            // and the header.
            activity.isFavorite = !added
            activity.headerAdapter.setFavorite(!added)
            Toast.makeText(activity, "Não foi possível atualizar sua lista", Toast.LENGTH_SHORT).show()
        }
    }
}
