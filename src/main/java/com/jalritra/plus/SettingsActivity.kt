/*
 * Settings screen whose main job is the adult-content preference, kept as two flags (one for
 * mobile, one for TV) in the signed-in user's Firestore document. When nobody is signed in,
 * onCreate disables the adult-content controls. Otherwise it fetches the user document and hands
 * the result to ResultHandler3 through SuccessDispatcher, together with the two switches, the
 * subtitle, the activity and the user. showBiometricPrompt puts an action behind identity
 * confirmation, and updateAdultSettings writes both flags back in a single call.
 */
package com.jalritra.plus

import android.os.Bundle
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.biometric.BiometricPrompt
import androidx.appcompat.app.AppCompatActivity as BaseActivity
import app.callbacks.ActivityClickListener
import callbacks.ChannelAccessCallback
import app.callbacks.ResultHandler3
import app.callbacks.SuccessDispatcher
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.jalritra.app.R
import androidx.core.content.ContextCompat as ExecutorCompat
import androidx.biometric.BiometricPrompt as BiometricAuthPrompt
import app.util.AppHelpers

class SettingsActivity : BaseActivity() {

    var loaded = false

    lateinit var auth: FirebaseAuth
    lateinit var db: FirebaseFirestore

    var mobileEnabled = true
    var tvEnabled = true

    companion object { const val DEFAULT_FLAGS = 0 }

    /**
     * Runs onSuccess only through ChannelAccessCallback, whose callbacks arrive on the main
     * executor, so they can touch views directly. Allowing device credentials lets a PIN, pattern
     * or password stand in for biometrics, and it also means build() succeeds without any negative
     * button text.
     */
    fun showBiometricPrompt(onSuccess: () -> Unit) {
        val executor = ExecutorCompat.getMainExecutor(this)
        val prompt = BiometricAuthPrompt(this, executor,
            ChannelAccessCallback(1, onSuccess)
        )

        val builder = BiometricPrompt.PromptInfo.Builder()
        builder.setTitle("Confirmar identidade")
        builder.setSubtitle("Use sua digital ou senha do aparelho para alterar o conteúdo adulto.")
        builder.setDeviceCredentialAllowed(true)
        prompt.authenticate(builder.build())
    }

    fun updateAdultSettings(uid: String, newMobileEnabled: Boolean, newTvEnabled: Boolean) {
        // The dotted keys update only these two nested fields inside data and leave its other
        // entries as they are; update() fails if the document does not exist.
        val userRef = db.collection("users").document(uid)
        userRef.update(
            mapOf(
                "data.adult_enabled_mobile" to newMobileEnabled,
                "data.adult_enabled_tv" to newTvEnabled
            )
        )
        // Não feche a Activity aqui, permanecendo na tela!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)

        // Both must be set here before updateAdultSettings runs, because reading an unset lateinit
        // property throws.
        auth = FirebaseAuth.getInstance()
        db = FirebaseFirestore.getInstance()

        val toolbar = findViewById<Toolbar>(R.id.toolbarSettings)
        toolbar.setNavigationOnClickListener(ActivityClickListener(this, 0))
        toolbar.title = "Configurações"

        val cardAdultContent = findViewById<View>(R.id.cardAdultContent)
        val textAdultSubtitle = findViewById<TextView>(R.id.textAdultSubtitle)
        val switchAdultMobile = findViewById<Switch>(R.id.switchAdultMobile)
        val switchAdultTv = findViewById<Switch>(R.id.switchAdultTv)
        val cardClearContinueWatching = findViewById<View>(R.id.cardClearContinueWatching)

        val user = auth.currentUser

        if (user == null) {
            cardAdultContent.isEnabled = false
            switchAdultMobile.isEnabled = false
            switchAdultTv.isEnabled = false
            textAdultSubtitle.text = "Faça login para gerenciar o conteúdo adulto."
        } else {
            val userDocRef = AppHelpers.fetchUserDocument(user, db.collection("users"))

            userDocRef.addOnSuccessListener(SuccessDispatcher(ResultHandler3(switchAdultMobile, switchAdultTv, textAdultSubtitle, this, user, 4), 10))

            cardClearContinueWatching.setOnClickListener(
                ActivityClickListener(this, 1)
            )
        }
    }
}
