/*
 * Admin screen for app update settings: platform switches, version fields, tamper and ad-policy
 * switches, and a save button. onCreate only sets the layout and title, then requires a signed-in
 * user and reads that user's document. A success goes to AdminUpdateCallback in mode 0 through
 * SuccessDispatcher, and a failure goes to UpdateAdminFailureHandler in mode 1. This class's code
 * assigns none of the view properties, so anything that reads them relies on them being set first.
 */
package com.jalritra.plus

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity as BaseActivity
import app.callbacks.AdminUpdateCallback
import app.callbacks.SuccessDispatcher
import app.callbacks.UpdateAdminFailureHandler
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.jalritra.app.R

class UpdateAdminActivity : BaseActivity() {
    /**
     * Nothing is created until value is first read; it then yields the same default instance that
     * onCreate fetches directly with getInstance().
     */
    val firestoreLazy: Lazy<FirebaseFirestore> = lazy { FirebaseFirestore.getInstance() }

    /**
     * As with every lateinit view property here, reading one before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var switchActive: com.google.android.material.switchmaterial.SwitchMaterial
    lateinit var switchNotify: com.google.android.material.switchmaterial.SwitchMaterial
    lateinit var switchBeta: com.google.android.material.switchmaterial.SwitchMaterial
    lateinit var switchMaintenance: com.google.android.material.switchmaterial.SwitchMaterial
    lateinit var switchForceUpdate: com.google.android.material.switchmaterial.SwitchMaterial

    lateinit var platformGroup: RadioGroup

    lateinit var editVersionName: EditText
    lateinit var editVersionCode: EditText
    lateinit var editMessage: EditText
    lateinit var editMinVersion: EditText
    lateinit var editDownloadUrl: EditText

    lateinit var inputLayoutVersion: TextInputLayout
    lateinit var inputUrl: TextInputEditText
    lateinit var saveButton: com.google.android.material.button.MaterialButton
    lateinit var progressOverlay: View

    lateinit var switchAndroid: com.google.android.material.switchmaterial.SwitchMaterial
    lateinit var switchIos: com.google.android.material.switchmaterial.SwitchMaterial
    lateinit var switchWeb: com.google.android.material.switchmaterial.SwitchMaterial
    lateinit var switchTv: com.google.android.material.switchmaterial.SwitchMaterial

    /**
     * Starts at -1, the value RadioGroup uses when no button is checked. selectedVersion starts
     * empty.
     */
    // Form views bound by AdminUpdateCallback once the admin check passes.
    lateinit var etVersionCode: EditText
    lateinit var etVersionName: EditText
    lateinit var etNotes: EditText
    lateinit var etPackageName: EditText
    lateinit var rgUpdateSource: RadioGroup
    lateinit var etUpdateManifestUrl: EditText
    lateinit var tilUpdateManifestUrl: TextInputLayout
    lateinit var swMandatory: com.google.android.material.switchmaterial.SwitchMaterial
    lateinit var swAllowIgnore: com.google.android.material.switchmaterial.SwitchMaterial
    lateinit var swTamperEnabled: com.google.android.material.switchmaterial.SwitchMaterial
    lateinit var swTamperSignature: com.google.android.material.switchmaterial.SwitchMaterial
    lateinit var swTamperAds: com.google.android.material.switchmaterial.SwitchMaterial
    lateinit var swTamperInstaller: com.google.android.material.switchmaterial.SwitchMaterial
    lateinit var swAdsRequiredToPlay: com.google.android.material.switchmaterial.SwitchMaterial
    lateinit var swAdsRequireRewardedOnly: com.google.android.material.switchmaterial.SwitchMaterial
    lateinit var swRequireFirstRewardedForTokens: com.google.android.material.switchmaterial.SwitchMaterial
    lateinit var etAdsRewardedEveryN: TextInputEditText
    lateinit var btnSave: com.google.android.material.button.MaterialButton
    lateinit var progress: View

    var selectedPlatform: Int = -1
    var selectedVersion: String = ""

    companion object { const val DEFAULT_STATE = 0 }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_admin)

        title = "Atualização do app"

        val auth = FirebaseAuth.getInstance()
        val db = FirebaseFirestore.getInstance()
        // uid is null when no account is signed in, and the activity then closes without
        // contacting Firestore.
        val uid = auth.currentUser?.uid
        if (uid == null) {
            Toast.makeText(this, "Não autenticado", Toast.LENGTH_SHORT).show()
            finish()
            // This return also lets uid be used as non-null in the document path below.
            return
        }
        // Only the user's own document is read here. onCreate itself neither fills nor enables the
        // form, so what the screen shows after loading depends on what the success callback does
        // with the result.
        db.collection("users").document(uid).get()
            .addOnSuccessListener(
                SuccessDispatcher(
                    AdminUpdateCallback(
                        this,
                        0
                    ),
                    14
                )
            )
            .addOnFailureListener(
                UpdateAdminFailureHandler(
                    this,
                    1
                )
            )
    }

}
