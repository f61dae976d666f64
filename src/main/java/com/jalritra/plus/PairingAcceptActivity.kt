package com.jalritra.plus

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import app.callback.CallbackDispatcher
import app.callbacks.ClickHandler2
import app.callbacks.DeviceItem
import app.callbacks.DialogConfirmListener
import app.callbacks.PairingDialogClickListener
import app.callbacks.PairingFailureListener
import app.callbacks.PairingOptionsClickListener
import app.callbacks.PairingRequestTask

import com.google.firebase.auth.FirebaseAuth
import com.jalritra.app.R
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions

import okhttp3.OkHttpClient

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Phone side of the TV sign-in: lists the TVs paired with this account (rename or disconnect one), and
 * pairs a new TV from the code it shows, scanned as a QR code or typed. A code is first checked,
 * then confirmed after the user agrees. Every call carries the user's ID token.
 */
class PairingAcceptActivity : AppCompatActivity() {

    val listUrl = "https://pairing.example/listPairings"
    val checkUrl = "https://pairing.example/checkPairing"
    val confirmUrl = "https://pairing.example/confirmPairing"
    val httpClient = OkHttpClient()
    val client: OkHttpClient get() = httpClient

    /** Code being paired and the token it was checked with, kept for the confirm step. */
    var pendingCode: String? = null
    var pendingToken: String? = null

    private lateinit var statusText: TextView
    private lateinit var progress: View
    private lateinit var tvContainer: LinearLayout
    private lateinit var emptyText: TextView

    @JvmField val qrScanLauncher: ActivityResultLauncher<ScanOptions> = registerForActivityResult(ScanContract()) { result ->
        val contents = result.contents
        // A cancelled scan gives no contents and leaves the screen as it is.
        if (contents != null) {
            val code = codeFromQr(contents)
            if (code.length < 4) {
                Toast.makeText(this, "QR inválido", Toast.LENGTH_LONG).show()
            } else {
                acceptPairing(code)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pairing_accept)
        supportActionBar?.title = "Conectar TV"

        statusText = findViewById(R.id.textStatus)
        progress = findViewById(R.id.progress)
        tvContainer = findViewById(R.id.containerTvs)
        emptyText = findViewById(R.id.textEmpty)
        findViewById<Button>(R.id.buttonAddTv).setOnClickListener { showOptions() }

        if (FirebaseAuth.getInstance().currentUser == null) {
            AlertDialog.Builder(this)
                .setTitle("Conectar TV")
                .setMessage("Faça login para conectar uma TV")
                .setCancelable(false)
                .setPositiveButton("Entrar", PairingDialogClickListener(this, 1))
                .setNegativeButton(android.R.string.cancel, PairingDialogClickListener(this, 0))
                .show()
            return
        }

        loadPairings()
        // A code in the opening link (the TV's QR opens it) goes straight to pairing.
        val linkCode = intent?.data?.let { codeFromQr(it.toString()) }
            ?: intent?.getStringExtra("code")
        if (!linkCode.isNullOrBlank()) {
            acceptPairing(linkCode)
        } else if (savedInstanceState == null) {
            showOptions()
        }
    }

    /** Scan, type or cancel. */
    fun showOptions() {
        val view = layoutInflater.inflate(R.layout.dialog_pairing_options, null)
        val dialog = AlertDialog.Builder(this)
            .setTitle("Conectar TV")
            .setView(view)
            .create()
        view.findViewById<View>(R.id.btnScanQr).setOnClickListener(PairingOptionsClickListener(dialog, this, 0))
        view.findViewById<View>(R.id.btnTypeCode).setOnClickListener(PairingOptionsClickListener(dialog, this, 1))
        view.findViewById<View>(R.id.btnCancel).setOnClickListener(PairingOptionsClickListener(dialog, this, 2))
        dialog.show()
    }

    /** Reads the TVs paired with this account; CallbackDispatcher kind 16 runs the request. */
    fun loadPairings() {
        val user = FirebaseAuth.getInstance().currentUser ?: return
        progress.visibility = View.VISIBLE
        val onToken = CallbackDispatcher(this, 16)
        user.getIdToken(true)
            .addOnSuccessListener { result -> onToken.invoke(result) }
            .addOnFailureListener(PairingFailureListener(this, 0))
    }

    fun showItems(items: List<DeviceItem>) {
        showTvList(items)
    }

    /** One row per paired TV, each with a disconnect and a rename button. */
    fun showTvList(list: List<*>) {
        val items = list.filterIsInstance<DeviceItem>()
        progress.visibility = View.GONE
        tvContainer.removeAllViews()
        emptyText.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        val dateFormat = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
        for (item in items) {
            val row = layoutInflater.inflate(R.layout.item_paired_tv, tvContainer, false)
            val name = item.name?.takeIf { it.isNotBlank() } ?: "TV ${item.code}"
            row.findViewById<TextView>(R.id.textTvName).text = name
            val info = StringBuilder(item.status.ifBlank { "-" })
            item.createdAtMs?.let { info.append(" · ").append(dateFormat.format(Date(it))) }
            row.findViewById<TextView>(R.id.textTvInfo).text = info.toString()
            row.findViewById<View>(R.id.buttonDisconnect).setOnClickListener(ClickHandler2(this, item, name, 7))
            row.findViewById<View>(R.id.buttonRename).setOnClickListener {
                val nickname = EditText(this).apply { setText(item.name) }
                AlertDialog.Builder(this)
                    .setTitle("Apelido da TV")
                    .setView(nickname)
                    .setPositiveButton("Salvar", DialogConfirmListener(nickname, 8, this, item.code))
                    .setNegativeButton(android.R.string.cancel, null)
                    .show()
            }
            tvContainer.addView(row)
        }
    }

    /** Checks the TV code with the server; a valid code then asks for confirmation. */
    fun acceptPairing(code: String) {
        val user = FirebaseAuth.getInstance().currentUser
        if (user == null) {
            Toast.makeText(this, "Faça login para conectar a TV", Toast.LENGTH_LONG).show()
            return
        }
        val clean = code.trim().uppercase(Locale.ROOT)
        pendingCode = clean
        statusText.text = "Verificando código $clean…"
        progress.visibility = View.VISIBLE
        user.getIdToken(true)
            .addOnSuccessListener { result ->
                val token = result.token
                if (token.isNullOrBlank()) {
                    reportError("missing_id_token")
                } else {
                    pendingToken = token
                    Thread(PairingRequestTask(clean, this, token)).start()
                }
            }
            .addOnFailureListener(PairingFailureListener(this, 3))
    }

    /** The check said the code is valid: the user confirms before the TV gets signed in. */
    fun onCodeChecked() {
        progress.visibility = View.GONE
        val code = pendingCode ?: return
        val token = pendingToken ?: return
        statusText.text = "Código $code válido"
        AlertDialog.Builder(this)
            .setTitle("Conectar TV")
            .setMessage("Conectar a TV com o código $code à sua conta?")
            .setCancelable(false)
            .setPositiveButton("Conectar") { dialog, _ ->
                dialog.dismiss()
                progress.visibility = View.VISIBLE
                Thread(PairingRequestTask(this, token, code)).start()
            }
            .setNegativeButton(android.R.string.cancel, PairingDialogClickListener(this, 5))
            .show()
    }

    /** Confirms a listed TV with a fresh token (the confirm endpoint, as after a checked code). */
    fun onDeviceConfirmed(code: String) {
        val user = FirebaseAuth.getInstance().currentUser ?: return
        progress.visibility = View.VISIBLE
        user.getIdToken(true)
            .addOnSuccessListener { result ->
                val token = result.token
                if (token.isNullOrBlank()) {
                    onConfirmError("missing_id_token")
                } else {
                    Thread(PairingRequestTask(this, token, code)).start()
                }
            }
            .addOnFailureListener(PairingFailureListener(this, 3))
    }

    fun onConfirmError(error: String) {
        showError(error)
    }

    fun reportError(error: String) {
        showError(error)
    }

    /** Error codes from the pairing calls end in a dialog that closes the screen. */
    fun showError(error: String) {
        progress.visibility = View.GONE
        statusText.text = "Falha ao conectar: $error"
        AlertDialog.Builder(this)
            .setTitle("Erro")
            .setMessage("Não foi possível conectar a TV ($error).")
            .setPositiveButton("OK", PairingDialogClickListener(this, 6))
            .show()
    }

    companion object {
        const val DEFAULT_FLAG: Int = 0
        const val DEFAULT_INT: Int = 0
        const val UNSET: Int = 0

        /**
         * The TV's QR holds a link with a "code" query parameter, or just the code. Either way the
         * code comes back trimmed and upper-cased.
         */
        @JvmStatic
        fun codeFromQr(contents: String): String {
            val text = contents.trim()
            val fromLink = try {
                val uri = Uri.parse(text)
                if (uri.isHierarchical) uri.getQueryParameter("code") else null
            } catch (e: Exception) {
                null
            }
            return (fromLink ?: text).trim().uppercase(Locale.ROOT)
        }
    }
}
