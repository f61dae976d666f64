/*
 * Acts as one shared failure listener for many unrelated tasks. The caseId given at construction
 * picks both the type that target is cast to and the reaction, so each call site must pair its
 * caseId with a target of the matching type. A mismatch only shows up when a failure arrives, as a
 * ClassCastException inside onFailure. Any caseId outside 0 to 16 takes the final RewardGate
 * branch.
 */
package app.callbacks

import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.appcheck.internal.DefaultTokenRefresher
import com.jalritra.app.R
import com.jalritra.plus.DetalhesCanaisActivity
import com.jalritra.plus.DetalhesSeriesActivity
import com.jalritra.plus.MyReportsActivity
import com.jalritra.plus.PainelAdminActivity
import com.jalritra.plus.PremiumActivity
import com.jalritra.plus.repository.VodSourceConfig
import app.ads.CallbackDispatcher
import app.ads2.AdsManager
import app.ads2.RewardGate
import app.ads2.TokenManager
import app.ads2.TokenRetryTask
import app.feed.CommentViewHolder
import app.feed.VideoViewHolder

/**
 * Trata a falha de uma tarefa conforme o caseId informado.
 */
class ErrorRouter(
    private val target: Any,
    private val caseId: Int
) : OnFailureListener {

    /**
     * Casts to Function1 and TaskCompletionSource check only the raw type at run time, because
     * generic arguments are erased.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onFailure(e: Exception) {
        when (caseId) {
            // Cases 0 and 2 do the same thing: they report false to a CallbackDispatcher.
            0 -> (target as CallbackDispatcher).invoke(false)
            1 -> {
                val activity = target as DetalhesCanaisActivity
                Toast.makeText(activity, "Canal não encontrado", Toast.LENGTH_SHORT).show()
                // The details screen is closed, because it has no channel to show.
                activity.finish()
            }
            2 -> (target as CallbackDispatcher).invoke(false)
            // Cases 3, 4 and 10 pass false to a plain one-argument function; whatever it returns
            // is ignored.
            3 -> (target as Function1<Any?, Any?>).invoke(false)
            4 -> (target as Function1<Any?, Any?>).invoke(false)
            5 -> {
                val activity = target as DetalhesSeriesActivity
                Log.d("DetalhesSeriesLog", "Erro ao buscar status premium, exibindo anúncios por padrão")
                // When premium status cannot be read, ads are loaded as if the user were not
                // premium.
                AdsManager.getInstance(activity).loadAds()
            }
            6 -> {
                (target as FloatingActionButton).visibility = View.GONE
            }
            7 -> {
                val activity = target as MyReportsActivity
                activity.toggleLoading(false)
                // If the exception has no message, the string template prints "null".
                Toast.makeText(activity, "Erro ao carregar: ${e.message}", Toast.LENGTH_SHORT).show()
            }
            8 -> {
                val activity = target as PainelAdminActivity
                Toast.makeText(activity, "Falha ao verificar permissão", Toast.LENGTH_SHORT).show()
                // The admin panel is closed when the permission check itself fails.
                activity.finish()
            }
            9 -> {
                val activity = target as PremiumActivity
                activity.binding.statusText.text = "Não foi possível carregar seu status."
                activity.binding.contentContainer.removeAllViews()
                activity.binding.errorView.visibility = View.VISIBLE
            }
            10 -> (target as Function1<Any?, Any?>).invoke(false)
            11 -> {
                val tv = target as TextView
                // A null localizedMessage is printed as "null".
                tv.text = "Erro ao salvar dados do usuário: ${e.localizedMessage}"
                tv.visibility = View.VISIBLE
            }
            12 -> DefaultTokenRefresher.a(target as DefaultTokenRefresher, e)
            // Forwards the same exception to the task behind this source; setException throws
            // IllegalStateException if that task has already completed.
            13 -> (target as TaskCompletionSource<Any?>).setException(e)
            14 -> VodSourceConfig.handleLoadError(target as () -> Unit, e)
            // Cases 15 and 16 put the placeholder profile image in place of an avatar that failed
            // to load.
            15 -> (target as CommentViewHolder).avatarView.setImageResource(R.drawable.ic_profile_placeholder)
            16 -> (target as VideoViewHolder).authorPhotoView.setImageResource(R.drawable.ic_profile_placeholder)
            else -> {
                val gate = target as RewardGate
                Log.w("TokenManager", "Remote flag fetch FAILED (no cache) -> assume OFF")
                // Logs that the flag is treated as off, then queues TokenRetryTask for the gate
                // with mode 1 through TokenManager.runOnMainThread.
                TokenManager.runOnMainThread(TokenRetryTask(gate, 1))
            }
        }
    }
}
