/*
 * Lets an admin edit the channel and category lists kept in two Firestore documents under
 * "config". onCreate reads the signed-in user's document and closes the screen unless its isAdmin
 * flag is true; only then does ChannelAdminCallback take over. The channels and categories fields
 * hold the in-memory copy: the dialogs change them in place, then write the whole list back with a
 * merge. After a channel save, filterChannels rebuilds filteredChannels and hands it to the
 * adapter. The channel dialog reads its stream URLs back out of the row views that addStreamUrlRow
 * builds, so the row layout and that reader must stay in step.
 */
package com.jalritra.plus

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView

import app.callbacks.AdminListAdapter

import com.google.firebase.Timestamp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.jalritra.app.R
import com.jalritra.app.databinding.ActivityChannelAdminBinding
import com.jalritra.plus.model.Canal
import com.jalritra.plus.model.CanalCategoria

class ChannelAdminActivity : AppCompatActivity() {

    var recyclerView: RecyclerView? = null
    lateinit var adapter: AdminListAdapter
    /**
     * When null, every refresh after a save or delete filters with an empty query.
     */
    var searchField: EditText? = null

    /**
     * Full channel list, sorted by name after each dialog save. filteredChannels is a separate
     * copy, so changes here show in the list only after filterChannels runs.
     */
    var channels         = ArrayList<Canal>()
    var categories       = ArrayList<CanalCategoria>()
    var filteredChannels: List<Canal> = emptyList()
    /**
     * Null keeps every category; otherwise only channels whose categoryId equals it are kept.
     */
    var categoryFilter: String? = null

    /**
     * Both filters must pass, and a blank query keeps every channel. A query such as "news" keeps
     * "Globo News" but drops any channel whose name is null.
     */
    fun filterChannels(query: String) {
        filteredChannels = channels
            .filter { c -> categoryFilter == null || c.categoryId == categoryFilter }
            .filter { c -> query.isBlank() || c.name?.contains(query, ignoreCase = true) == true }
            .toCollection(ArrayList())
        // adapter is lateinit, so calling this before it is assigned throws
        // UninitializedPropertyAccessException.
        adapter.items = filteredChannels
        adapter.notifyDataSetChanged()
    }

    /**
     * Writes the whole category list as categoriesData; the merge leaves other fields of the
     * document untouched. onComplete runs on success and on failure alike, so callers cannot tell
     * which happened.
     */
    fun saveCategories(onComplete: () -> Unit) {
        FirebaseFirestore.getInstance().collection("config").document("channel_categories")
            .set(mapOf("categoriesData" to categories), SetOptions.merge())
            .addOnSuccessListener { onComplete() }
            .addOnFailureListener { onComplete() }
    }

    /**
     * Writes the whole channel list as channelsData. On success the list is refilled with the
     * current search text; on failure a toast shows the error and the in-memory list keeps the
     * change.
     */
    fun saveChannels() {
        FirebaseFirestore.getInstance().collection("config").document("channels")
            .set(mapOf("channelsData" to channels), SetOptions.merge())
            .addOnSuccessListener { filterChannels(searchField?.text?.toString() ?: "") }
            .addOnFailureListener { Toast.makeText(this, "Erro ao salvar: ${it.message}", Toast.LENGTH_SHORT).show() }
    }

    /**
     * A null canal opens the form for a new channel; a non-null one fills the form and shows
     * Delete.
     */
    fun showChannelDialog(canal: Canal?) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_channel_admin, null)

        val etName             = view.findViewById<EditText>(R.id.editChannelName)
        val etLogo             = view.findViewById<EditText>(R.id.editChannelLogo)
        val etApi              = view.findViewById<EditText>(R.id.editChannelIdApi)
        val streamUrlsContainer = view.findViewById<LinearLayout>(R.id.containerStreamUrls)
        // Each tap appends one empty URL row at the end of the container.
        view.findViewById<Button>(R.id.btnAddStreamUrl)
            .setOnClickListener { addStreamUrlRow(this, streamUrlsContainer, "") }
        val spinnerCategoria   = view.findViewById<Spinner>(R.id.spinnerChannelCategory)
        val checkIsPremium     = view.findViewById<CheckBox>(R.id.checkChannelPremium)
        val checkIsAdult       = view.findViewById<CheckBox>(R.id.checkChannelAdult)
        val checkIsAvailable   = view.findViewById<CheckBox>(R.id.checkChannelAvailable)
        val checkUsarExoplayer = view.findViewById<CheckBox>(R.id.checkUsarExoplayer)
        val btnSave            = view.findViewById<Button>(R.id.btnSaveChannel)
        val btnDelete          = view.findViewById<Button>(R.id.btnDeleteChannel)

        // Spinner positions match indices in categories, which is why the save handler can use the
        // selected position to index categories directly.
        val categoryNames = categories.map { it.name }
        val spinnerAdapter = ArrayAdapter(view.context, android.R.layout.simple_spinner_item, categoryNames).also {
            it.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }
        spinnerCategoria.adapter = spinnerAdapter

        canal?.let {
            etName.setText(it.name)
            etLogo.setText(it.logoUrl)
            etApi.setText(it.idApi ?: "")
            val urls = it.streamUrls
            // A channel with no URLs still gets one empty row to type into.
            if (!urls.isNullOrEmpty()) {
                for (url in urls) addStreamUrlRow(this, streamUrlsContainer, url)
            } else {
                addStreamUrlRow(this, streamUrlsContainer, "")
            }
            checkIsPremium.isChecked     = it.isPremium
            checkIsAdult.isChecked       = it.isAdult
            checkIsAvailable.isChecked   = it.isAvailable
            checkUsarExoplayer.isChecked = it.usarExoplayer
            btnDelete.visibility         = View.VISIBLE

            val categoryIndex = categories.indexOfFirst { c -> c.id == it.categoryId }
            // When the stored categoryId matches no category, the spinner keeps its default
            // selection.
            if (categoryIndex >= 0) spinnerCategoria.setSelection(categoryIndex)
        } ?: run {
            // A new channel starts with Delete hidden, ExoPlayer unchecked and one empty URL row.
            btnDelete.visibility         = View.GONE
            checkUsarExoplayer.isChecked = false
            addStreamUrlRow(this, streamUrlsContainer, "")
        }

        val dialog = AlertDialog.Builder(this)
            .setView(view)
            .setCancelable(true)
            .create()

        btnSave.setOnClickListener {
            val name  = etName.text.toString().trim()
            val logo  = etLogo.text.toString().trim()
            val idApi = etApi.text.toString().trim().takeIf { s -> s.isNotBlank() }
            // Each row is a wrapper whose child 0 is the URL EditText. Blank entries are dropped
            // and row order becomes list order, so rows "a", "" and "b" save as ["a", "b"].
            val urls  = (0 until streamUrlsContainer.childCount).mapNotNull { index ->
                val row = streamUrlsContainer.getChildAt(index) as? LinearLayout
                (row?.getChildAt(0) as? EditText)?.text?.toString()?.trim()?.takeIf { u -> u.isNotBlank() }
            }
            val catPos = spinnerCategoria.selectedItemPosition

            // On a validation error the dialog stays open because dismiss runs only in the else
            // branch. The current checks always leave field null, so errors appear as toasts.
            val validation = validateChannelFormErrorIO(name, logo, urls, catPos, categories)
            if (validation != null) {
                if (validation.field != null) validation.field.error = validation.message
                else Toast.makeText(this, validation.message, Toast.LENGTH_SHORT).show()
            } else {
                // An edit keeps the old id and adicionadoEm through copy. A new channel gets its
                // id from channelId and the current time in milliseconds.
                val canal2 = canal?.copy(
                    name           = name,
                    logoUrl        = logo,
                    categoryId     = categories[catPos].id,
                    isPremium      = checkIsPremium.isChecked,
                    isAdult        = checkIsAdult.isChecked,
                    isAvailable    = checkIsAvailable.isChecked,
                    usarExoplayer  = checkUsarExoplayer.isChecked,
                    streamUrls     = urls,
                    idApi          = idApi
                ) ?: Canal(
                    id            = channelId(name),
                    name          = name,
                    logoUrl       = logo,
                    categoryId    = categories[catPos].id,
                    isPremium     = checkIsPremium.isChecked,
                    isAdult       = checkIsAdult.isChecked,
                    isAvailable   = checkIsAvailable.isChecked,
                    usarExoplayer = checkUsarExoplayer.isChecked,
                    streamUrls    = urls,
                    adicionadoEm  = Timestamp.now().toDate().time,
                    idApi         = idApi
                )

                if (canal == null) channels.add(canal2)
                else {
                    // If the edited channel is no longer in the list, idx is -1, the edit is not
                    // applied and the unchanged list is still saved.
                    val idx = channels.indexOfFirst { c -> c.id == canal.id }
                    if (idx >= 0) channels[idx] = canal2
                }

                // sortBy places channels with a null name first.
                channels.sortBy { c -> c.name }
                saveChannels()
                dialog.dismiss()
            }
        }

        btnDelete.setOnClickListener {
            canal?.let { c ->
                channels.removeAll { ch -> ch.id == c.id }
                saveChannels()
                dialog.dismiss()
                // Refreshes the list at once from the local copy; saveChannels refreshes again if
                // the write succeeds.
                filterChannels(searchField?.text?.toString() ?: "")
            }
        }

        dialog.show()
    }

    /**
     * A null categoria adds a category, otherwise it is edited. onDone runs after the save
     * completes or at once when the name is empty; Cancel never calls it.
     */
    fun showCategoryDialog(categoria: CanalCategoria?, onDone: () -> Unit) {
        val input   = EditText(this)
        val layout  = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(32, 32, 32, 16)
            addView(input)
        }
        val checkIsAdult = CheckBox(this).apply { text = "Categoria adulta (18+)" }

        categoria?.let {
            input.setText(it.name)
            // The id is shown read-only because editing keeps the existing id.
            val inputId = EditText(this).apply {
                hint      = "ID da Categoria"
                setText(it.id)
                isEnabled = false
            }
            layout.addView(inputId)
            checkIsAdult.isChecked = it.isAdult
        }

        layout.addView(checkIsAdult)

        AlertDialog.Builder(this)
            .setTitle(if (categoria == null) "Adicionar Categoria" else "Editar Categoria")
            .setView(layout)
            .setPositiveButton("Salvar") { _, _ ->
                val nome = input.text.toString().trim()
                if (nome.isNotEmpty()) {
                    if (categoria == null) {
                        // Only spaces are replaced, so "Filmes Ação" becomes "filmes_ação". Adding
                        // the same name twice creates two entries with the same id.
                        categories.add(CanalCategoria(
                            id      = nome.lowercase().replace(" ", "_"),
                            name    = nome,
                            isAdult = checkIsAdult.isChecked
                        ))
                    } else {
                        val index = categories.indexOfFirst { it.id == categoria.id }
                        if (index >= 0) {
                            // The id stays the same here, so channels that point at this category
                            // keep their link.
                            categories[index] = categories[index].copy(
                                name    = nome,
                                isAdult = checkIsAdult.isChecked
                            )
                        }
                    }
                    saveCategories(onDone)
                } else onDone()
            }
            .setNegativeButton("Cancelar", null)
            .show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding    = ActivityChannelAdminBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val auth       = FirebaseAuth.getInstance()
        val firestore  = FirebaseFirestore.getInstance()
        // Without a signed-in user the screen closes and returns before any Firestore read.
        val uid        = auth.currentUser?.uid ?: run {
            Toast.makeText(this, "Não autenticado", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        firestore.collection("users").document(uid).get()
            .addOnSuccessListener {
                // A missing isAdmin field counts as false.
                val isAdmin = it.getBoolean("isAdmin") ?: false
                if (!isAdmin) {
                    Toast.makeText(this, "Acesso negado", Toast.LENGTH_SHORT).show()
                    finish()
                } else app.callbacks.ChannelAdminCallback(this, 2).invoke(it) // binds the list, filters and buttons
            }
            .addOnFailureListener {
                // A failed read is handled exactly like a non-admin user.
                Toast.makeText(this, "Acesso negado", Toast.LENGTH_SHORT).show()
                finish()
            }
    }

    /** A form problem: the field to mark, when one is known, and the message to show. */
    class FormError(val field: EditText?, val message: String)

    /** Checks the channel form values; null when the channel can be saved. */
    fun validateChannelFormErrorIO(name: String, logo: String, urls: List<String>, catPos: Int, categories: List<CanalCategoria>): FormError? = when {
        /**
         * Checks run in order and the first failure wins. catPos is -1 when the spinner has no
         * selection, for example when there are no categories.
         */
        name.isBlank() -> FormError(null, "Informe o nome do canal")
        urls.isEmpty() -> FormError(null, "Adicione pelo menos uma URL de stream")
        catPos < 0 || catPos >= categories.size -> FormError(null, "Selecione uma categoria")
        else -> null
    }

    /** Id of a new channel: the lowercased name with other characters turned into '_', plus the creation time. */
    fun channelId(name: String): String =
        name.lowercase().replace(Regex("[^a-z0-9]+"), "_").trim('_') + "_" + System.currentTimeMillis().toString(36)

    companion object {
        // Adds an editable stream URL row with move-up, move-down and remove buttons.
        fun addStreamUrlRow(
            activity          : ChannelAdminActivity,
            streamUrlsContainer: LinearLayout,
            url               : String?
        ) {
            // Row layout that the save handler relies on: child 0 is the URL EditText, child 1 is
            // the button bar.
            val wrapperRow = LinearLayout(activity).apply {
                orientation  = LinearLayout.VERTICAL
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { topMargin = 8 }
            }

            val editUrl = EditText(activity).apply {
                hint         = "URL do Stream"
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                setText(url)
            }

            val arrowContainer = LinearLayout(activity).apply {
                orientation  = LinearLayout.HORIZONTAL
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                setPadding(0, 4, 0, 0)
                gravity = Gravity.END
            }

            // minWidth and minHeight of zero let the buttons shrink to the size of their text and
            // padding.
            fun createArrowButton(text: String): Button {
                return Button(activity).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply { marginStart = 8 }
                    this.text    = text
                    textSize     = 12f
                    minWidth     = 0
                    minHeight    = 0
                    setPadding(16, 8, 16, 8)
                }
            }

            val btnUp = createArrowButton("↑")
            val btnDown = createArrowButton("↓")
            val btnRemove = createArrowButton("-")

            btnUp.setOnClickListener {
                // Moving is a remove followed by an insert one slot earlier, so a row at index 2
                // ends at 1; the first row does not move.
                val rowIndex = streamUrlsContainer.indexOfChild(wrapperRow)
                if (rowIndex > 0) {
                    streamUrlsContainer.removeViewAt(rowIndex)
                    streamUrlsContainer.addView(wrapperRow, rowIndex - 1)
                }
            }
            btnDown.setOnClickListener {
                val rowIndex = streamUrlsContainer.indexOfChild(wrapperRow)
                // The last row does not move down.
                if (rowIndex < streamUrlsContainer.childCount - 1) {
                    streamUrlsContainer.removeViewAt(rowIndex)
                    streamUrlsContainer.addView(wrapperRow, rowIndex + 1)
                }
            }
            btnRemove.setOnClickListener {
                // Removing every row leaves the form with no URLs, and Save then shows the "at
                // least one URL" message.
                streamUrlsContainer.removeView(wrapperRow)
            }

            arrowContainer.addView(btnUp)
            arrowContainer.addView(btnDown)
            arrowContainer.addView(btnRemove)

            wrapperRow.addView(editUrl)
            wrapperRow.addView(arrowContainer)
            streamUrlsContainer.addView(wrapperRow)
        }
    }
}
