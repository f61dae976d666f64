/*
 * Routes the launcher to TvSplashActivity or MainActivity from the mode stored in app_prefs. When
 * no valid mode is stored, it shows a chooser that saves the pick before opening it.
 */
package com.jalritra.plus

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.jalritra.app.R
import com.jalritra.plus.tv.TvSplashActivity

/**
 * Launcher: opens the face chosen in app_prefs/app_mode ("mobile" or "tv"); with no choice yet,
 * asks for one and keeps it.
 */
class ModeSelectActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mode = getSharedPreferences("app_prefs", MODE_PRIVATE).getString("app_mode", null)
        // Any other stored value, null included, shows the chooser.
        if (mode == "mobile" || mode == "tv") {
            open(mode)
            return
        }
        setContentView(R.layout.activity_mode_select)
        findViewById<View>(R.id.btnModeMobile).setOnClickListener { choose("mobile") }
        findViewById<View>(R.id.btnModeTv).setOnClickListener { choose("tv") }
    }

    private fun choose(mode: String) {
        getSharedPreferences("app_prefs", MODE_PRIVATE).edit().putString("app_mode", mode).apply()
        open(mode)
    }

    private fun open(mode: String) {
        val target = if (mode == "tv") TvSplashActivity::class.java else MainActivity::class.java
        // The new task replaces this one, so back does not return to the launcher.
        startActivity(Intent(this, target).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }
}
