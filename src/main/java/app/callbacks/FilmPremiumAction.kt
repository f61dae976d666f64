/*
 * Action for a film's detail screen: when premium is true it opens the content through
 * DetalhesFilmeActivity.openContent, and otherwise it sends the user to PremiumActivity.
 */
package app.callbacks

import android.content.Intent
import com.jalritra.plus.DetalhesFilmeActivity
import com.jalritra.plus.PremiumActivity

class FilmPremiumAction(
    val activity: DetalhesFilmeActivity,
    val movieId: String,
    val movieRef: kotlin.jvm.internal.Ref.ObjectRef<out com.jalritra.plus.model.ContentItem?>,
    val premium: Boolean
) : () -> Unit {
    override fun invoke() {
        if (premium) {
            DetalhesFilmeActivity.openContent(activity, movieId, movieRef, true)
        } else {
            val detalhesFilmeActivity = activity
            val intent = Intent(detalhesFilmeActivity, PremiumActivity::class.java)
            detalhesFilmeActivity.startActivity(intent)
        }
    }
}
