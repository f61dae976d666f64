/*
 * Runs the sign-in screen, offering e-mail and password sign-in, Google sign-in and password
 * recovery, then opens InicioActivity. onCreate first writes diagnostic logs: Play Services
 * status, the app's version, the web client id, and the signing certificate digests. It then
 * builds the Google client and wires the buttons. The Google path is split: the button starts the
 * Google intent, onActivityResult reads the account, and firebaseAuthWithGoogle exchanges its id
 * token for a Firebase credential. The auth and googleSignInClient fields are lateinit, so they
 * must be set in onCreate before any of those steps or sendPasswordReset touch them.
 */
package com.jalritra.plus

import android.content.Intent
import android.content.pm.Signature
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import app.callbacks.ActionDispatcher
import app.callbacks.AuthCompleteListener
import app.callbacks.LoginCompleteListener
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.jalritra.app.R
import androidx.appcompat.app.AppCompatActivity as BaseActivity
import app.ads2.LoadingDialog

class LoginActivity : BaseActivity() {

    lateinit var auth: FirebaseAuth
    lateinit var googleSignInClient: GoogleSignInClient
    /**
     * Request code for the Google sign-in intent; onActivityResult handles a result only when its
     * request code equals this value.
     */
    val RC_SIGN_IN = 9001
    /**
     * Read-only alias that always returns RC_SIGN_IN.
     */
    val signInRequestCode: Int get() = RC_SIGN_IN

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        
        val bottomNav = findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottomNavigation)
        bottomNav.selectedItemId = R.id.nav_canais
        bottomNav.setOnItemSelectedListener(ActionDispatcher(this, 5))

        auth = FirebaseAuth.getInstance()

        // Diagnostic logs for environment & client config
        val gmsAvailability = com.google.android.gms.common.GoogleApiAvailability.getInstance()
        // The status is only logged, with a warning when it is not SUCCESS; sign-in still goes
        // ahead either way.
        val gmsStatus = gmsAvailability.isGooglePlayServicesAvailable(this)
        Log.d("GoogleAuth", "GMS availability status=${gmsStatus} (${gmsAvailability.getErrorString(gmsStatus)})")
        if (gmsStatus != ConnectionResult.SUCCESS) {
            Log.w("GoogleAuth", "Google Play Services not fully available. Some flows may fail.")
        }

        try {
            val pkgInfo = packageManager.getPackageInfo(packageName, 0)
            // longVersionCode exists only from API 28, so older devices widen the int versionCode
            // to Long to give both branches one type.
            val versionCode = if (android.os.Build.VERSION.SDK_INT >= 28) pkgInfo.longVersionCode else pkgInfo.versionCode.toLong()
            Log.d("GoogleAuth", "AppId=${packageName}, versionName=${pkgInfo.versionName}, versionCode=$versionCode")
        } catch (e: Exception) {
            Log.w("GoogleAuth", "Failed to read package info", e)
        }

        val webClientId = getString(R.string.default_web_client_id)
        Log.d("GoogleAuth", "Using web client id: $webClientId")

        // Log certificate SHA-1/SHA-256 digests
        try {
            val pm = packageManager
            // API 28 and above use GET_SIGNING_CERTIFICATES and read signingInfo; older releases
            // fall back to the deprecated GET_SIGNATURES and signatures.
            val packageInfo = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                pm.getPackageInfo(packageName, android.content.pm.PackageManager.GET_SIGNING_CERTIFICATES)
            } else {
                @Suppress("DEPRECATION")
                pm.getPackageInfo(packageName, android.content.pm.PackageManager.GET_SIGNATURES)
            }
            val sigs = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                // A null signingInfo or signatures array becomes an empty array, so the loop below
                // runs zero times instead of throwing.
                packageInfo.signingInfo?.let { si ->
                    val signers = si.apkContentsSigners
                    signers
                } ?: emptyArray()
            } else {
                @Suppress("DEPRECATION")
                packageInfo.signatures ?: emptyArray<Signature>()
            }
            // Each certificate's raw bytes are hashed; toHex writes each byte as two uppercase hex
            // digits (a byte of 10 gives "0A"), so SHA-1 prints 40 characters and SHA-256 prints
            // 64.
            for (s in sigs) {
                val c = s.toByteArray()
                val sha1 = java.security.MessageDigest.getInstance("SHA-1").digest(c)
                val sha256 = java.security.MessageDigest.getInstance("SHA-256").digest(c)
                fun toHex(bytes: ByteArray) = bytes.joinToString("") { b -> "%02X".format(b) }
                Log.d("GoogleAuth", "Cert SHA-1: ${toHex(sha1)}")
                Log.d("GoogleAuth", "Cert SHA-256: ${toHex(sha256)}")
            }
        } catch (e: Exception) {
            Log.e("GoogleAuth", "Failed to log signing certs", e)
        }

        val editEmail = findViewById<EditText>(R.id.editEmail)
        val editPass = findViewById<EditText>(R.id.editPassword)
        val btnLogin = findViewById<Button>(R.id.buttonLogin)
        val btnGoogle = findViewById<Button>(R.id.buttonGoogleLogin)
        val tvError = findViewById<TextView>(R.id.textError)
        val tvForgot = findViewById<TextView>(R.id.textForgotPassword)
        val btnGoRegister = findViewById<Button>(R.id.buttonGoToRegister)

        // GoogleSignIn config - request ID token so FirebaseAuth.signInWithCredential(GoogleAuthProvider.getCredential(idToken)) pode ser usado
        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(getString(R.string.default_web_client_id))
            .requestEmail()
            .build()
        Log.d("GoogleAuth", "GoogleSignInOptions built: DEFAULT_SIGN_IN with requestIdToken+email")
        // Must be assigned before the Google button is tapped, because its click handler reads
        // this lateinit field.
        googleSignInClient = GoogleSignIn.getClient(this, gso)

        btnLogin.setOnClickListener {
            val email = editEmail.text.toString().trim()
            // Both fields are trimmed before the empty check, so input made only of spaces counts
            // as empty and shows the error without calling Firebase.
            val pass = editPass.text.toString().trim()
            if (email.isEmpty() || pass.isEmpty()) {
                tvError.text = "Preencha e-mail e senha."
                tvError.visibility = View.VISIBLE
                return@setOnClickListener
            }

            val loading = LoadingDialog(this)
            loading.show("Carregando...")
            // The listener is bound to this activity, and the dialog is dismissed on both outcomes
            // before the screen either navigates or shows the error text.
            auth.signInWithEmailAndPassword(email, pass).addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    tvError.visibility = View.GONE
                    // Whatever SessionManager.getRole returns is forwarded to InicioActivity as
                    // the user_role extra.
                    val role = SessionManager.getRole(this@LoginActivity)
                    val next = Intent(this@LoginActivity, InicioActivity::class.java)
                    next.putExtra("user_role", role)
                    loading.dismiss2()
                    startActivity(next)
                    finish()
                } else {
                    loading.dismiss2()
                    tvError.text = "Falha na autenticação. ${task.exception?.localizedMessage ?: ""}"
                    tvError.visibility = View.VISIBLE
                }
            }
        }

        btnGoogle.setOnClickListener {
            val signInIntent = googleSignInClient.signInIntent
            // The result comes back through onActivityResult with RC_SIGN_IN as its request code.
            startActivityForResult(signInIntent, RC_SIGN_IN)
        }

        tvForgot.setOnClickListener {
            val emailInput = editEmail.text.toString()
            sendPasswordReset(tvError, this, emailInput)
        }

        btnGoRegister.setOnClickListener {
            startActivity(Intent(this, RegisterActivity::class.java))
        }
    }

    @Deprecated("startActivityForResult is deprecated, prefer ActivityResult API")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The dialog is shown before the request code is checked; it is dismissed only inside the
        // RC_SIGN_IN branch, on both success and failure.
        val loading = LoadingDialog(this)
        loading.show("Carregando...")
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN) {
            Log.d("GoogleAuth", "onActivityResult: RC_SIGN_IN recebido, resultCode=$resultCode, dataIsNull=${data == null}")
            // Log intent extra keys
            try {
                val extras = data?.extras
                if (extras != null) {
                    val keys = extras.keySet()
                    Log.d("GoogleAuth", "Intent[RC_SIGN_IN] extras keys: " + keys.joinToString())
                } else {
                    Log.d("GoogleAuth", "Intent[RC_SIGN_IN] has no extras")
                }
            } catch (e: Exception) {
                Log.w("GoogleAuth", "Failed to inspect intent extras for RC_SIGN_IN", e)
            }
            // getResult throws ApiException when Google sign-in failed, so a failed sign-in never
            // reaches firebaseAuthWithGoogle.
            val task = GoogleSignIn.getSignedInAccountFromIntent(data)
            try {
                val account = task.getResult(ApiException::class.java)
                Log.d("GoogleAuth", "GoogleSignIn sucesso: id=${account?.id}, email=${account?.email}, displayName=${account?.displayName}")
                Log.d("GoogleAuth", "Account token info: idTokenLen=${account?.idToken?.length ?: 0}, idTokenPreview=${account?.idToken?.let { it.take(8) } ?: "null"}")
                loading.dismiss2()
                // Signed in successfully, proceed to firebase authentication
                firebaseAuthWithGoogle(account)
            } catch (e: Exception) {
                // An ApiException has its status code turned into readable text for the log; any
                // other exception logs just its message.
                val msg = if (e is ApiException) {
                    val statusCode = e.statusCode
                    val statusText = GoogleSignInStatusCodes.getStatusCodeString(statusCode)
                    "Erro no GoogleSignIn ApiException: code=$statusCode (${statusText}), message=${e.localizedMessage}"
                } else {
                    "Erro no GoogleSignIn: ${e.localizedMessage}"
                }
                Log.e("GoogleAuth", msg, e)
                // Looked up again here because the views found in onCreate are local to that
                // method.
                val tvError = findViewById<TextView>(R.id.textError)
                tvError.text = "Erro ao autenticar com Google. Veja logs para detalhes."
                loading.dismiss2()
                tvError.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Shows its own dialog; a null account only logs and dismisses. Otherwise the id token becomes
     * a Firebase credential with a null access token, and LoginCompleteListener gets the account,
     * this activity and the dialog to handle completion.
     */
    private fun firebaseAuthWithGoogle(acct: GoogleSignInAccount?) {
        val loading = LoadingDialog(this)
        loading.show("Carregando...")
        if (acct == null) {
            Log.e("GoogleAuth", "firebaseAuthWithGoogle: conta Google nula")
            loading.dismiss2()
            return
        }
        Log.d("GoogleAuth", "firebaseAuthWithGoogle: Iniciando autenticação com Firebase para ${acct.email}")
        Log.d("GoogleAuth", "firebaseAuthWithGoogle: idToken length=${acct.idToken?.length ?: 0}, preview=${acct.idToken?.let { it.take(8) }}")
        val credential = GoogleAuthProvider.getCredential(acct.idToken, null)
        auth.signInWithCredential(credential).addOnCompleteListener(this, LoginCompleteListener(acct, this, loading))
    }

    companion object {
        const val defaultCode = 0

        // Validates the typed e-mail and looks up its sign-in methods before recovering the password
        fun sendPasswordReset(errorView: TextView, activity: LoginActivity, emailInput: String) {
            val email = emailInput.trim().lowercase()
            if (email.isEmpty()) {
                errorView.text = "Informe um e-mail para recuperar a senha."
                errorView.visibility = View.VISIBLE
                return
            }
            errorView.visibility = View.GONE
            val loading = LoadingDialog(activity)
            loading.show("Verificando...")
            // Reads the activity's lateinit auth, so onCreate must have run first;
            // AuthCompleteListener receives the dialog, error view, activity and normalised e-mail
            // to handle the result.
            activity.auth.fetchSignInMethodsForEmail(email)
                .addOnCompleteListener(AuthCompleteListener(loading, errorView, activity, email))
        }
    }
}
