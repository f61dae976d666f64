package com.jalritra.plus

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import app.callbacks.AdminConfigBinder
import app.callbacks.AdminContentsFailureListener
import app.callbacks.SourceMode
import app.callbacks.StoreHelperN

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.jalritra.app.R
import com.jalritra.plus.repository.VodSourceConfig

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request

import java.util.concurrent.TimeUnit

/**
 * Admin screen for the VOD source that repository/VodSourceConfig reads: Firestore
 * app_config/vod_source holds either a JSON catalogue URL or an Xtream server (host, user,
 * password and catalogue URL). Only role "admin" gets in; AdminConfigBinder binds the views after
 * that check and fills them from the stored document.
 */
class AdminContentsConfigActivity : AppCompatActivity() {

    val db: Lazy<FirebaseFirestore> = lazy { FirebaseFirestore.getInstance() }
    val firestore: FirebaseFirestore by db

    lateinit var etUrl: EditText
    lateinit var btnSave: Button
    lateinit var btnReload: Button
    lateinit var btnSyncIndex: Button
    lateinit var progress: View
    lateinit var rgMode: RadioGroup
    lateinit var rbModeJson: RadioButton
    lateinit var rbModeXtream: RadioButton
    lateinit var sectionJson: View
    lateinit var sectionXtream: View
    lateinit var etXtreamHost: EditText
    lateinit var etXtreamUser: EditText
    lateinit var etXtreamPass: EditText
    lateinit var etXtreamCatalogUrl: EditText

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin_contents_config)
        supportActionBar?.title = "Fonte de conteúdos"
        progress = findViewById(R.id.progress)

        val uid = FirebaseAuth.getInstance().currentUser?.uid
        if (uid == null) {
            Toast.makeText(this, "Acesso negado", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        val onRole = AdminConfigBinder(this, 1)
        firestore.collection("users").document(uid).get()
            .addOnSuccessListener { doc -> onRole.invoke(doc) }
            .addOnFailureListener(AdminContentsFailureListener(this, 7))
    }

    /** Reads app_config/vod_source into the form. */
    fun loadConfig() {
        progress.visibility = View.VISIBLE
        val onLoaded = AdminConfigBinder(this, 4)
        firestore.collection("app_config").document("vod_source").get()
            .addOnSuccessListener { doc -> onLoaded.invoke(doc) }
            .addOnFailureListener(AdminContentsFailureListener(this, 3))
    }

    /** OK of the sync result dialog: the search index is built again with a fresh ID token. */
    fun onDialogConfirmed() {
        val user = FirebaseAuth.getInstance().currentUser ?: return
        progress.visibility = View.VISIBLE
        val onToken = AdminConfigBinder(this, 3)
        user.getIdToken(true)
            .addOnSuccessListener { token -> onToken.invoke(token) }
            .addOnFailureListener(AdminContentsFailureListener(this, 5))
    }

    fun selectedMode(): StoreHelperN =
        if (::rbModeXtream.isInitialized && rbModeXtream.isChecked) StoreHelperN.XTREAM else StoreHelperN.JSON

    /** Shows the section of the chosen mode and hides the other. */
    fun setMode(mode: SourceMode) {
        sectionJson.visibility = if (mode == SourceMode.JSON) View.VISIBLE else View.GONE
        sectionXtream.visibility = if (mode == SourceMode.XTREAM) View.VISIBLE else View.GONE
    }

    /**
     * After a save: the app's cached source (VodSourceConfig keeps it in MegaPlay_prefs) is dropped
     * so the next load fetches the new document, then the screen closes.
     */
    fun refreshAfterSave() {
        progress.visibility = View.GONE
        getSharedPreferences("MegaPlay_prefs", Context.MODE_PRIVATE).edit()
            .remove("vod_source_mode")
            .apply()
        finish()
    }

    /**
     * Tries the source as typed (not as saved): the JSON URL, or Xtream's player_api with the user
     * and password. Reports the HTTP status.
     */
    fun testConnection() {
        val url = if (selectedMode() == StoreHelperN.JSON) {
            etUrl.text?.toString()?.trim().orEmpty()
        } else {
            val host = etXtreamHost.text?.toString()?.trim().orEmpty()
            val user = etXtreamUser.text?.toString()?.trim().orEmpty()
            val pass = etXtreamPass.text?.toString()?.trim().orEmpty()
            val base = VodSourceConfig.buildXtreamPlayerApi(host).toHttpUrlOrNull()
            base?.newBuilder()
                ?.addQueryParameter("username", user)
                ?.addQueryParameter("password", pass)
                ?.build()?.toString().orEmpty()
        }
        if (url.toHttpUrlOrNull() == null) {
            Toast.makeText(this, "URL inválida", Toast.LENGTH_SHORT).show()
            return
        }
        progress.visibility = View.VISIBLE
        Thread {
            val message = try {
                val client = OkHttpClient.Builder().connectTimeout(20, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build()
                client.newCall(Request.Builder().url(url).get().build()).execute().use { response ->
                    if (response.isSuccessful) "Conexão OK (HTTP ${response.code})" else "Falha: HTTP ${response.code}"
                }
            } catch (e: Exception) {
                "Falha: ${e.message}"
            }
            runOnUiThread {
                progress.visibility = View.GONE
                Toast.makeText(this, message, Toast.LENGTH_LONG).show()
            }
        }.start()
    }

    companion object {
        const val DEFAULT_VALUE: Int = 0
    }
}
