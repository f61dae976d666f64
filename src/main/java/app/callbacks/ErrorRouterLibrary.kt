package app.callbacks

import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.firebase.appcheck.internal.DefaultTokenRefresher
import com.google.firebase.firestore.core.FirestoreClient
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
class ErrorRouterLibrary(
    private val target: Any,
    private val caseId: Int
) : OnFailureListener {

    /**
     * The type of target must match caseId. A mismatched pair throws ClassCastException inside
     * this failure callback.
     */
    override fun onFailure(e: Exception) {
        when (caseId) {
            13 -> FirestoreClient.f(target as TaskCompletionSource<*>, e)
        }
    }
}
