package com.jalritra.plus

import android.app.DatePickerDialog
import android.os.Bundle
import android.widget.CheckBox
import android.widget.EditText

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import app.callback.CallbackDispatcher
import app.callbacks.AdminCodesClickListener
import app.callbacks.AdminListAdapter
import app.callbacks.AdminTokenSuccessListener
import app.callbacks.DatePickerTextListener
import app.callbacks.DialogClickHandler
import app.callbacks.MasterCode
import app.callbacks.MasterCodeSaveListener

import com.google.firebase.auth.FirebaseAuth
import com.jalritra.app.R
import com.jalritra.app.databinding.ActivityAdminMasterCodesBinding

import okhttp3.OkHttpClient

import java.util.Calendar

/**
 * Admin list of master codes: list, create or edit, enable/disable and delete. Every call goes to
 * the admin functions with the signed-in admin's ID token.
 */
class AdminMasterCodesActivity : AppCompatActivity() {

    lateinit var binding: ActivityAdminMasterCodesBinding
    lateinit var adapter: AdminListAdapter

    val baseUrl = "https://functions.example"
    val httpClient = OkHttpClient()
    val client: OkHttpClient get() = httpClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdminMasterCodesBinding.inflate(layoutInflater)
        setContentView(binding.root)
        supportActionBar?.title = "Códigos master"

        adapter = AdminListAdapter(this)
        binding.recyclerCodes.layoutManager = LinearLayoutManager(this)
        binding.recyclerCodes.adapter = adapter

        binding.fabAdd.setOnClickListener(AdminCodesClickListener(this, 0))
        binding.buttonBack.setOnClickListener(AdminCodesClickListener(this, 1))
        binding.swipeRefresh.setOnRefreshListener { loadCodes() }

        loadCodes()
    }

    /** Fetches the codes list; CallbackDispatcher kind 1 runs the request once the token is known. */
    fun loadCodes() {
        binding.swipeRefresh.isRefreshing = true
        runInBackground(CallbackDispatcher(this, 1))
    }

    /**
     * Form for a new code (code null) or for editing one. The code field is left blank to let the
     * server pick one; the expiry is dd/MM/yyyy, picked with a date dialog.
     */
    fun showCodeDialog(code: MasterCode?) {
        val view = layoutInflater.inflate(R.layout.dialog_master_code, null)
        val codeInput = view.findViewById<EditText>(R.id.editCode)
        val creditsInput = view.findViewById<EditText>(R.id.editCredits)
        val daysInput = view.findViewById<EditText>(R.id.editDays)
        val multipleCheck = view.findViewById<CheckBox>(R.id.checkMultipleUses)
        val nameInput = view.findViewById<EditText>(R.id.editName)
        val descriptionInput = view.findViewById<EditText>(R.id.editDescription)
        val expiryInput = view.findViewById<EditText>(R.id.editValidUntil)

        if (code != null) {
            codeInput.setText(code.code)
            // An existing code keeps its id: only its settings change.
            codeInput.isEnabled = false
            creditsInput.setText(code.totalCredits.toString())
            daysInput.setText(code.creditDurationDays.toString())
            multipleCheck.isChecked = code.allowMultipleUsesPerUser
            nameInput.setText(code.name ?: "")
            descriptionInput.setText(code.description ?: "")
            // The server sends yyyy-MM-dd...; the form shows dd/MM/yyyy.
            val iso = code.validUntil
            if (iso != null && iso.length >= 10) {
                expiryInput.setText(iso.substring(8, 10) + "/" + iso.substring(5, 7) + "/" + iso.substring(0, 4))
            }
        }
        expiryInput.isFocusable = false
        expiryInput.setOnClickListener {
            val now = Calendar.getInstance()
            DatePickerDialog(
                this,
                DatePickerTextListener(expiryInput),
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH)
            ).show()
        }

        AlertDialog.Builder(this)
            .setTitle(if (code == null) "Novo código" else "Editar código")
            .setView(view)
            .setPositiveButton(
                "Salvar",
                MasterCodeSaveListener(
                    codeInput, creditsInput, daysInput, multipleCheck,
                    nameInput, descriptionInput, expiryInput, this
                )
            )
            .setNegativeButton("Cancelar", null)
            .show()
    }

    fun showEditMasterCodeDialog(code: MasterCode) {
        showCodeDialog(code)
    }

    /** Read-only summary of one code. */
    fun openMasterCode(code: MasterCode) {
        val text = StringBuilder()
            .append("Créditos: ").append(code.usedCredits).append("/").append(code.totalCredits)
            .append(" (restam ").append(code.remainingCredits).append(")\n")
            .append("Duração: ").append(code.creditDurationDays).append(" dias\n")
            .append("Usos: ").append(code.totalUses).append(" · Usuários: ").append(code.distinctUsers).append("\n")
            .append(if (code.enabled) "Ativo" else "Desativado")
        code.validUntil?.let { text.append("\nVálido até ").append(it) }
        code.description?.takeIf { it.isNotBlank() }?.let { text.append("\n\n").append(it) }
        AlertDialog.Builder(this)
            .setTitle(code.name?.takeIf { it.isNotBlank() } ?: code.code)
            .setMessage(text.toString())
            .setPositiveButton("OK", null)
            .show()
    }

    /** Asks the server for the opposite enabled state. */
    fun doToggleCode(code: MasterCode) {
        binding.swipeRefresh.isRefreshing = true
        runTask(AdminTokenSuccessListener(this, code.code, !code.enabled, kind = 0))
    }

    /** Deletes after confirmation; DialogClickHandler kind 0 sends the request. */
    fun doDeleteCode(code: MasterCode) {
        AlertDialog.Builder(this)
            .setTitle("Excluir código")
            .setMessage("Tem certeza que deseja excluir o código ${code.code}? Esta ação não pode ser desfeita.")
            .setPositiveButton("Excluir", DialogClickHandler(0, this, code.code))
            .setNegativeButton("Cancelar", null)
            .show()
    }

    companion object {
        const val DEFAULT_VALUE: Int = 0

        /**
         * Gets a fresh ID token of the signed-in admin and hands it to [onToken] (null when there
         * is no user or the token could not be had). The callbacks start their own worker threads
         * for the blocking HTTP calls.
         */
        @JvmStatic
        fun runInBackground(onToken: (String?) -> Any?) {
            val user = FirebaseAuth.getInstance().currentUser
            if (user == null) {
                onToken(null)
                return
            }
            user.getIdToken(true)
                .addOnSuccessListener { result -> onToken(result.token?.takeIf { it.isNotBlank() }) }
                .addOnFailureListener { onToken(null) }
        }

        /** Create or update request: runs once the admin token is known. */
        @JvmStatic
        fun runRequest(request: (String?) -> Any?) {
            runInBackground(request)
        }

        /** Enable/disable request: runs once the admin token is known. */
        @JvmStatic
        fun runTask(task: (String?) -> Any?) {
            runInBackground(task)
        }
    }
}
