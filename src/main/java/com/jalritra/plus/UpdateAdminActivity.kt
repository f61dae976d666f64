package com.jalritra.plus

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Toast
import base.BaseActivity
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
     * The lazy delegate fetches the instance on first access only.
     */
    val firestoreLazy: FirebaseFirestore by lazy { FirebaseFirestore.getInstance() }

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
    var selectedPlatform: Int = -1
    var selectedVersion: String = ""

    companion object { const val DEFAULT_STATE = 0 }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_admin)

        title = "Atualização do app"

        // None of the lateinit views are assigned in this method. Reading one before it is
        // assigned throws UninitializedPropertyAccessException.
        val auth = FirebaseAuth.getInstance()
        val db = FirebaseFirestore.getInstance()
        val uid = auth.currentUser?.uid
        // A signed-out user gets a toast and the activity finishes. The return keeps the Firestore
        // read from running.
        if (uid == null) {
            Toast.makeText(this, "Não autenticado", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        // Loads the signed-in user's document. Success and failure each go to their own handler.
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
