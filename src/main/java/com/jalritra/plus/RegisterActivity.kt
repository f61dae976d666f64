/*
 * Sets up the registration form. onCreate gets the Firebase Auth and Firestore instances, finds
 * the name, email, password, confirmation and error views, and hands them with this activity to a
 * ButtonClickListener on the register button.
 */
package com.jalritra.plus

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.callbacks.ButtonClickListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.jalritra.app.R
import androidx.appcompat.app.AppCompatActivity

class RegisterActivity : AppCompatActivity() {
    /**
     * Both are assigned in onCreate before the listener is attached; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var auth: FirebaseAuth
    lateinit var firestore: FirebaseFirestore

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_register)
        this.auth = FirebaseAuth.getInstance()
        this.firestore = FirebaseFirestore.getInstance()
        val nameInput = findViewById<EditText>(R.id.editName)
        val emailInput = findViewById<EditText>(R.id.editEmail)
        val passwordInput = findViewById<EditText>(R.id.editPassword)
        val confirmPasswordInput = findViewById<EditText>(R.id.editConfirmPassword)
        val registerButton = findViewById<Button>(R.id.buttonRegister)
        val errorRegister = findViewById<TextView>(R.id.textErrorRegister)
        registerButton.setOnClickListener(ButtonClickListener(nameInput, emailInput, passwordInput, confirmPasswordInput, errorRegister, this))
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
