/*
 * An admin-only screen that, page by page, either counts which user documents have a
 * profilePhotoUrl field (dry run) or asks the "backfillProfilePhotos" callable Cloud Function to
 * backfill them. onCreate reads the signed-in user's document and binds views and click handlers
 * only when isAdmin is true; otherwise it closes the screen. runBackfillPage reads the form and
 * disables the controls through setBusy. Every path that reaches a result or an error logs it and
 * turns the controls back on. nextCursor carries the last document id between runs, and the
 * next-page button feeds it back in through the start-after field.
 */
package com.jalritra.plus

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.google.android.gms.tasks.Tasks
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FieldPath
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.functions.FirebaseFunctions
import com.jalritra.app.R
import androidx.appcompat.app.AppCompatActivity as BaseActivity

class ProfilePhotoBackfillActivity : BaseActivity() {
    private val functions: FirebaseFunctions by lazy { FirebaseFunctions.getInstance() }
    private val auth: FirebaseAuth by lazy { FirebaseAuth.getInstance() }
    private val db: FirebaseFirestore by lazy { FirebaseFirestore.getInstance() }

    private lateinit var inputUids: EditText
    private lateinit var inputPageSize: EditText
    lateinit var inputStartAfter: EditText
    private lateinit var checkDryRun: CheckBox
    private lateinit var buttonRun: Button
    private lateinit var buttonNextPage: Button
    private lateinit var tvOutput: TextView
    /**
     * Written by the dry-run page query, the function result and showBackfillResult, and cleared
     * by the run button. The next-page button refuses to run while it is null or blank.
     */
    var nextCursor: String? = null
    /** The next page's start (the callbacks' name for [nextCursor]); null when there is none. */
    var cursor: String?
        get() = nextCursor
        set(value) { nextCursor = value }
    val httpClient = okhttp3.OkHttpClient()


    /**
     * Must run on the UI thread, which is why the background dry-run loop posts through
     * runOnUiThread. The view's lateinit fields must already be bound by the admin check in
     * onCreate.
     */
    fun appendLog(line: String) {
        tvOutput.append(line + "\n")
        // Auto-scroll
        val layout = tvOutput.layout
        if (layout != null) {
            // getLineTop(lineCount) is the pixel bottom of all text, so text 900 px tall in a 300
            // px view scrolls to 600 and the last line stays visible. layout is null before the
            // first measure, and then no scroll happens.
            val scrollAmount = layout.getLineTop(tvOutput.lineCount) - tvOutput.height
            if (scrollAmount > 0) tvOutput.scrollTo(0, scrollAmount)
        }
    }

    /**
     * Inverts into setBusy, so passing true re-enables all six controls.
     */
    fun setControlsEnabled(enabled: Boolean) = setBusy(!enabled)

    /** A finished backfill page: processed count, per-uid results and the next page's start. */
    fun showBackfillResult(processed: Int, results: org.json.JSONArray?, nextStartAfter: String?) {
        // Prints each result entry on its own line via opt(i). nextCursor is replaced even when
        // nextStartAfter is null, which makes the next-page button refuse until another run.
        appendLog("[run] Processados: $processed")
        if (results != null) for (i in 0 until results.length()) appendLog(" - " + results.opt(i))
        nextCursor = nextStartAfter
        setBusy(false)
    }

    /**
     * Toggles both buttons and all four inputs together, so no run can start while another is in
     * flight.
     */
    private fun setBusy(busy: Boolean) {
        buttonRun.isEnabled = !busy
        buttonNextPage.isEnabled = !busy
        inputUids.isEnabled = !busy
        inputPageSize.isEnabled = !busy
        inputStartAfter.isEnabled = !busy
        checkDryRun.isEnabled = !busy
    }

    fun runBackfillPage() {
        tvOutput.text = ""
        setBusy(true)

        val isDryRun = checkDryRun.isChecked
        val uidsText = inputUids.text.toString().trim()
        // An empty or non-numeric field falls back to 200, for example "abc" gives 200.
        val pageSize = inputPageSize.text.toString().toIntOrNull() ?: 200
        // Blank becomes null, so neither the query nor the payload gets a start position.
        val startAfter = inputStartAfter.text.toString().trim()
            .ifBlank { null }

        if (isDryRun) {
            appendLog("[dry-run] Iniciando verificação...")
            // When uids are listed, paging is skipped and each listed user is read directly.
            if (uidsText.isNotBlank()) {
                val uids = uidsText.split('\n').map { it.trim() }.filter { it.isNotEmpty() }
                if (uids.isEmpty()) {
                    appendLog("[dry-run] Nenhum usuário para verificar.")
                    return
                }

                // Checks each listed user on a background thread
                Thread {
                    // Only touched on the worker thread and read after the loop finishes, in the
                    // posted summary.
                    var withPhoto = 0
                    for (uid in uids) {
                        try {
                            // Tasks.await blocks until the read finishes, which is why this loop
                            // runs off the main thread. A missing document yields a null url and
                            // counts as "sem".
                            val doc = Tasks.await(db.collection("users").document(uid).get())
                            val url = doc.getString("profilePhotoUrl")
                            if (url != null) withPhoto++
                            runOnUiThread {
                                appendLog("[dry-run] $uid: ${if (url != null) "com" else "sem"} profilePhotoUrl")
                            }
                        } catch (e: Exception) {
                            runOnUiThread { appendLog("[dry-run] $uid: Erro: ${e.message}") }
                        }
                    }
                    runOnUiThread {
                        appendLog(
                            "[dry-run] Lidos: ${uids.size} | com profilePhotoUrl: $withPhoto | sem: ${uids.size - withPhoto}"
                        )
                        setBusy(false)
                    }
                }.start()
                return
            }

            // Ordering by document id lets a plain id string act as the startAfter cursor, so each
            // page holds the next pageSize ids after it.
            var q = db.collection("users")
                .orderBy(FieldPath.documentId())
                .limit(pageSize.toLong())
            if (!startAfter.isNullOrBlank()) q = q.startAfter(startAfter)
            q.get()
                .addOnSuccessListener { snap ->
                    val docs = snap.documents
                    // The last id becomes the cursor for the next page. An empty page gives null,
                    // ending paging.
                    val lastDocId = docs.lastOrNull()?.id
                    val countTotal = docs.size
                    val withPhoto = docs.count { it.getString("profilePhotoUrl") != null }
                    appendLog(
                        "[dry-run] Lidos: $countTotal | com profilePhotoUrl: $withPhoto | sem: ${countTotal - withPhoto}"
                    )
                    // A dry run writes nothing, so the success and failure counts are fixed at 0.
                    appendLog("[done] Concluído. sucesso=0 falha=0 nextCursor=${lastDocId ?: "-"}")
                    nextCursor = lastDocId
                    setBusy(false)
                }
                .addOnFailureListener { e ->
                    appendLog("[dry-run] Erro: ${e.message}")
                    setBusy(false)
                }
            return
        }

        appendLog("[run] Iniciando backfill via Cloud Function...")
        val user = auth.currentUser
        if (user == null) {
            Toast.makeText(this, "Sem usuário autenticado.", Toast.LENGTH_SHORT).show()
            setBusy(false)
            return
        }
        // Passing true forces a token refresh. The token itself is unused; the function is only
        // called once the refresh succeeds.
        user.getIdToken(true)
            .addOnSuccessListener {
                // uids may be an empty list when the field is blank, and startAfter may be null.
                val payload = hashMapOf<String, Any?>(
                    "uids" to uidsText.split('\n').map { it.trim() }.filter { it.isNotEmpty() },
                    "pageSize" to pageSize,
                    "startAfter" to startAfter,
                )
                functions.getHttpsCallable("backfillProfilePhotos").call(payload)
                    .addOnSuccessListener { result ->
                        val data = result.getData() as? Map<*, *>
                        val ok = (data?.get("success") as? Number)?.toInt() ?: 0
                        val fail = (data?.get("failure") as? Number)?.toInt() ?: 0
                        val next = data?.get("nextCursor") as? String
                        appendLog("[done] Concluído. sucesso=$ok falha=$fail nextCursor=${next ?: "-"}")
                        nextCursor = next
                        setBusy(false)
                    }
                    .addOnFailureListener { e ->
                        appendLog("[run] Erro: ${e.message}")
                        setBusy(false)
                    }
            }
            .addOnFailureListener { e ->
                appendLog("[run] Erro: ${e.message}")
                setBusy(false)
            }
    }

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile_photo_backfill)
        title = "Migrar fotos de perfil"

        val firebaseAuth = FirebaseAuth.getInstance()
        val firestore = FirebaseFirestore.getInstance()

        // Só admin (ajuste sua regra)
        val uid = firebaseAuth.currentUser?.uid
        if (uid == null) {
            Toast.makeText(this, "Não autenticado", Toast.LENGTH_SHORT).show()
            finish();
            return
        }
        // A missing document, or an isAdmin value that is absent or false, closes the screen. A
        // failed read closes it as well.
        firestore.collection("users").document(uid).get()
            .addOnSuccessListener { doc ->
                if (doc?.getBoolean("isAdmin") != true) {
                    Toast.makeText(
                        this,
                        "Acesso restrito (admin).",
                        Toast.LENGTH_SHORT
                    ).show()
                    finish()
                    return@addOnSuccessListener
                }

                // Views are bound only after admin status is confirmed, so the lateinit fields
                // stay unset if the screen closes early.
                inputUids = findViewById(R.id.inputUids)
                inputPageSize = findViewById(R.id.inputPageSize)
                inputStartAfter = findViewById(R.id.inputStartAfter)
                checkDryRun = findViewById(R.id.checkDryRun)
                buttonRun = findViewById(R.id.buttonRunBatch)
                buttonNextPage = findViewById(R.id.buttonRunNext)
                tvOutput = findViewById<TextView>(R.id.tvLog)
                tvOutput.movementMethod = ScrollingMovementMethod()

                buttonRun.setOnClickListener {
                    // Clears only the cursor. The start-after field keeps its text, and
                    // runBackfillPage still reads the start position from it.
                    nextCursor = null
                    runBackfillPage()
                }

                buttonNextPage.setOnClickListener {
                    if (nextCursor.isNullOrBlank()) {
                        Toast.makeText(
                            this, "Sem cursor. Execute um lote primeiro.", Toast.LENGTH_SHORT
                        ).show()
                        return@setOnClickListener
                    }
                    // runBackfillPage takes the start position from the field rather than from
                    // nextCursor, so the cursor is copied there first.
                    inputStartAfter.setText(nextCursor)
                    runBackfillPage()
                }
            }
            .addOnFailureListener { e ->
                Toast.makeText(this, "Erro: ${e.message}", Toast.LENGTH_SHORT).show()
                finish()
            }
    }

    companion object {
        const val BASE_CODE = 0
    }
}
