package com.jalritra.plus

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.ads2.LoadingDialog
import app.dispatch.TaskRunnable
import com.google.firebase.auth.FirebaseAuth

/**
 * Phone start: shows the loader while the layout is set up, then opens the home for a signed-in
 * user and the login screen otherwise.
 */
class MainActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val loader = LoadingDialog(this)
        loader.show("Carregando...")
        // Task 14: edge-to-edge, activity_main with its insets listener, then the loader closes.
        TaskRunnable(14, this, loader).run()

        val next = if (FirebaseAuth.getInstance().currentUser != null) InicioActivity::class.java else LoginActivity::class.java
        startActivity(Intent(this, next))
        finish()
    }
}
