package com.jalritra.plus

import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import app.callback.CallbackDispatcher
import app.callbacks.ErrorRouter

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.jalritra.app.databinding.ActivityPainelAdminBinding

/**
 * Admin panel: one card per admin screen. The cards stay hidden until users/{uid} says the role is
 * "admin"; CallbackDispatcher kind 15 then shows them and wires each to AdminMenuClickListener.
 */
class PainelAdminActivity : AppCompatActivity() {

    lateinit var binding: ActivityPainelAdminBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPainelAdminBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.title = "Painel Admin"

        val uid = FirebaseAuth.getInstance().currentUser?.uid
        // Signed-out users never see the panel.
        if (uid == null) {
            Toast.makeText(this, "Acesso negado", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        val onRole = CallbackDispatcher(this, 15)
        FirebaseFirestore.getInstance().collection("users").document(uid).get()
            .addOnSuccessListener { doc -> onRole.invoke(doc) }
            .addOnFailureListener(ErrorRouter(this, 8))
    }

    companion object {
        const val DEFAULT_FLAG: Int = 0
        const val DEFAULT_INT: Int = 0
    }
}
