package app.callbacks

import android.view.View
import android.widget.TextView
import com.google.android.gms.tasks.OnFailureListener

/** Shows a failed write in the form's error text (kind 11: the new user's document). */
class ErrorViewFailureListener(private val errorView: TextView, private val kind: Int) : OnFailureListener {
    override fun onFailure(e: Exception) {
        errorView.text = "Erro ao salvar dados: ${e.localizedMessage ?: "Desconhecido"}"
        errorView.visibility = View.VISIBLE
    }
}
