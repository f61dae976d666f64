/*
 * Builds a screen for composing a notification by inflating its layout, finding each required view
 * and wrapping them in a binding. Missing views fail fast with the view's resource name. The
 * action radio group drives which input fields are visible through updateActionFields. For movies
 * and series, that method rebuilds the dropdown suggestions from an in-memory catalogue that
 * ContentsRepository delivers asynchronously. A Firestore read of the signed-in user's document
 * decides whether the premium-only switch stays usable. The binding must be assigned before any
 * listener or callback touches it.
 */
package com.jalritra.plus

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.ScrollView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity as BaseActivity
import app.callbacks.SendNotificationClickListener
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.materialswitch.MaterialSwitch
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.jalritra.app.R
import com.jalritra.plus.model.ContentItem
import com.jalritra.plus.repository.ContentsRepository
import app.dispatch.TaskRunnable
import databinding.NotificationsBinding
import views.ViewLookup

class NotificationsActivity : BaseActivity() {

    /**
     * Assigned once in onCreate before any listener is attached. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: NotificationsBinding
    var premiumSwitch: MaterialSwitch? = null
    /**
     * Reads through binding on every access, so it is only usable after onCreate has assigned
     * binding.
     */
    val switchOnlyNonPremium: MaterialSwitch get() = binding.switchOnlyNonPremium

    // Lista em memória de conteúdos
    var contentItems: List<ContentItem> = emptyList()
    /**
     * Alias that reads and writes contentItems, so both names always see the same list.
     */
    var contents: List<ContentItem>
        get() = contentItems
        set(value) { contentItems = value }
    /**
     * Rebuilt by updateSearchAdapter in the same order as the filtered items, so index i of the
     * labels matches index i of the items.
     */
    var searchLabels: List<String> = emptyList()
    /**
     * Maps each displayed dropdown string back to its item, so a picked label can be resolved to
     * its content.
     */
    var labelToItem: Map<String, ContentItem> = emptyMap()
    /**
     * Read by findMatchingContent, which returns it only when its normalised type matches the
     * requested one.
     */
    var currentContent: ContentItem? = null

    /**
     * The order matters here: views are located, the binding is built, the view is set as content
     * and listeners are attached, then the auth check runs, and only after that do the async loads
     * start.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(R.layout.activity_notifications, null, false)

        // Falha ao montar o binding quando uma view obrigatória não existe no layout
        fun missingView(id: Int): Nothing {
            // getResourceName gives the full "package:type/entry" name, so the message identifies
            // exactly which view is absent from the layout.
            val resourceName = view.resources.getResourceName(id)
            // Because the return type is Nothing, this can sit on the right of each elvis below,
            // which makes every local non-null afterwards.
            throw NullPointerException("Missing required view with ID: $resourceName")
        }

        val autoContent = ViewLookup.findChildView(view, R.id.autoContent) as MaterialAutoCompleteTextView?
            ?: missingView(R.id.autoContent)
        val buttonBack = ViewLookup.findChildView(view, R.id.buttonBack) as MaterialButton?
            ?: missingView(R.id.buttonBack)
        val buttonSend = ViewLookup.findChildView(view, R.id.buttonSend) as MaterialButton?
            ?: missingView(R.id.buttonSend)
        val editBody = ViewLookup.findChildView(view, R.id.editBody) as TextInputEditText?
            ?: missingView(R.id.editBody)
        val editContentId = ViewLookup.findChildView(view, R.id.editContentId) as TextInputEditText?
            ?: missingView(R.id.editContentId)
        val editData = ViewLookup.findChildView(view, R.id.editData) as TextInputEditText?
            ?: missingView(R.id.editData)
        val editLinkUrl = ViewLookup.findChildView(view, R.id.editLinkUrl) as TextInputEditText?
            ?: missingView(R.id.editLinkUrl)
        val editTitle = ViewLookup.findChildView(view, R.id.editTitle) as TextInputEditText?
            ?: missingView(R.id.editTitle)
        val layoutContentId = ViewLookup.findChildView(view, R.id.layoutContentId) as TextInputLayout?
            ?: missingView(R.id.layoutContentId)
        val layoutContentSearch = ViewLookup.findChildView(view, R.id.layoutContentSearch) as TextInputLayout?
            ?: missingView(R.id.layoutContentSearch)
        val layoutLinkUrl = ViewLookup.findChildView(view, R.id.layoutLinkUrl) as TextInputLayout?
            ?: missingView(R.id.layoutLinkUrl)
        val progress = ViewLookup.findChildView(view, R.id.progress) as ProgressBar?
            ?: missingView(R.id.progress)
        val radioAction = ViewLookup.findChildView(view, R.id.radioAction) as RadioGroup?
            ?: missingView(R.id.radioAction)
        val radioLink = ViewLookup.findChildView(view, R.id.radioLink) as RadioButton?
            ?: missingView(R.id.radioLink)
        val radioMovie = ViewLookup.findChildView(view, R.id.radioMovie) as RadioButton?
            ?: missingView(R.id.radioMovie)
        // Only presence is checked for radioNone; its reference is not passed to the binding
        // constructor.
        if ((ViewLookup.findChildView(view, R.id.radioNone) as RadioButton?) == null) {
            missingView(R.id.radioNone)
        }
        val radioPremium = ViewLookup.findChildView(view, R.id.radioPremium) as RadioButton?
            ?: missingView(R.id.radioPremium)
        val radioSeries = ViewLookup.findChildView(view, R.id.radioSeries) as RadioButton?
            ?: missingView(R.id.radioSeries)
        // Presence check only, like radioNone; this reference is not kept either.
        if ((ViewLookup.findChildView(view, R.id.switchOnlyNonPremium) as MaterialSwitch?) == null) {
            missingView(R.id.switchOnlyNonPremium)
        }
        val switchOnlyPremium = ViewLookup.findChildView(view, R.id.switchOnlyPremium) as MaterialSwitch?
            ?: missingView(R.id.switchOnlyPremium)
        val toolbar = ViewLookup.findChildView(view, R.id.toolbar) as MaterialToolbar?
            ?: missingView(R.id.toolbar)

        // The cast assumes the layout root is a ScrollView; any other root type throws
        // ClassCastException here.
        val root = view as ScrollView
        binding = NotificationsBinding(
            root, autoContent, buttonBack, buttonSend, editBody, editContentId, editData,
            editLinkUrl, editTitle, layoutContentId, layoutContentSearch, layoutLinkUrl,
            progress, radioAction, radioLink, radioMovie, radioPremium, radioSeries,
            switchOnlyPremium, toolbar
        )
        setContentView(root)
        // Both buttons share one listener class, and the integer argument tells the two instances
        // apart.
        binding.buttonBack.setOnClickListener(SendNotificationClickListener(this, 0))
        binding.buttonSend.setOnClickListener(SendNotificationClickListener(this, 1))
        // Every change of selection re-runs updateActionFields, which also refreshes the search
        // suggestions for movie or series.
        binding.radioAction.setOnCheckedChangeListener { _, _ -> updateActionFields() }

        val auth = FirebaseAuth.getInstance()
        val firestore = FirebaseFirestore.getInstance()
        val uid = auth.currentUser?.uid

        // A signed-out user gets a toast and the screen closes before the catalogue or Firestore
        // requests start, so neither callback runs against this activity.
        if (uid == null) {
            Toast.makeText(this, "Não autenticado", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        // The catalogue the content search offers; TaskRunnable kind 18 fills the search with it.
        ContentsRepository.getContents(this) { list -> runOnUiThread(TaskRunnable(18, list, this)) }

        // Tentar ler nó `users/{uid}` no Firestore
        firestore.collection("users").document(uid)
            .get()
            .addOnSuccessListener { doc ->
                var isPremium = false
                if (doc != null && doc.exists()) {
                    // Comparing with Boolean.TRUE handles the nullable getBoolean result. A
                    // missing field, null or false all leave isPremium false, as does a missing
                    // document.
                    isPremium = java.lang.Boolean.TRUE == doc.getBoolean("isPremium")
                }

                // Only a confirmed premium flag leaves the switch at its layout state. Otherwise
                // it is disabled and dimmed to half opacity.
                if (!isPremium) {
                    binding.switchOnlyPremium.isEnabled = false
                    binding.switchOnlyPremium.alpha = 0.5f
                    Toast.makeText(this, "Acesso restrito: apenas administradores ou donos de plano Premium Mensal", Toast.LENGTH_SHORT).show()
                }
            }
            .addOnFailureListener { e ->
                binding.switchOnlyPremium.isEnabled = false
                // A failed read is handled like a non-premium result: the switch is disabled and
                // dimmed, and the error message is shown.
                binding.switchOnlyPremium.alpha = 0.5f
                Toast.makeText(this, "Erro ao verificar nó users: ${e.message}", Toast.LENGTH_SHORT).show()
            }
    }

    fun setLoading(isLoading: Boolean) {
        // Loading shows the progress bar and blocks a second send; passing false reverses both.
        binding.progress.visibility = if (isLoading) View.VISIBLE else View.GONE
        binding.buttonSend.isEnabled = !isLoading
    }

    /** The catalogue is loaded: the search suggestions are rebuilt. */
    fun onContentsReady() = updateSearchAdapter()

    fun updateSearchAdapter() {
        // Define o tipo requerido pela seleção de rádio
        val selectedId = binding.radioAction.checkedRadioButtonId
        // Any selection other than series, including link, premium or none, falls back to listing
        // movies.
        val requiredType = when (selectedId) {
            binding.radioMovie.id -> "movie"
            binding.radioSeries.id -> "series"
            else -> "movie"
        }

        // Atualiza a lista em memória para atender ao critério de busca
        val items = contentItems.filter { it ->
            // Compara o tipo do item (ex.: "movie" ou "tv") com o solicitado
            (if (it.type.equals("tv", true)) "series" else it.type.lowercase()) == requiredType
        }

        // Atualiza a lista de labels para exibição (título + tipo + id)
        searchLabels = items.map { item ->
            val type = if (item.type.equals("tv", true)) "series" else item.type.lowercase()
            // Types are normalised first: "tv" in any case becomes series, and anything else is
            // lowercased. For example, an item titled Dune with type "TV" and tmdbId 42 becomes
            // "Dune • Série • #42".
            val label = if (type == "series") "Série" else "Filme"
            "${item.title} • $label • #${item.tmdbId}"
        }
        // zip pairs labels and items by index. If two items produce the same label, toMap keeps
        // the later item.
        labelToItem = searchLabels.zip(items).toMap()
        // Log do estado do adaptador para debugging
        Log.d("NotificationsActivityLog", "updateSearchAdapter typeFilter=$requiredType -> filtered=${items.size}")

        // A new adapter replaces the previous one on each call, so old suggestions never linger.
        val adapter = ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, searchLabels)
        binding.autoContent.setAdapter(adapter)
    }

    /**
     * Expects an already normalised type, "movie" or "series". It returns null when there is no
     * current content or its type differs; an item of type "tv" matches "series".
     */
    fun findMatchingContent(type: String): ContentItem? {
        // Retorna o conteúdo atual apenas se ele for do tipo informado
        val content = currentContent
        if (content != null) {
            val contentType = if (content.type.equals("tv", true)) "series" else content.type.lowercase()
            if (contentType == type) return content
        }
        return null
    }

    /**
     * This re-enables and shows the ID field even though updateActionFields disables it for movie
     * and series, so the value can be written programmatically.
     */
    fun fillContentId(id: String) {
        val layoutVis = binding.layoutContentId.visibility
        val editEnabled = binding.editContentId.isEnabled
        Log.d("NotificationsActivityLog", "setTmdbField('$id') start vis=$layoutVis enabled=$editEnabled")
        // Asegura que os campos estejam visíveis e habilitados antes de preencher
        if (binding.layoutContentId.visibility != View.VISIBLE) {
            binding.layoutContentId.visibility = View.VISIBLE
            Log.d("NotificationsActivityLog", "layoutContentId made VISIBLE")
        }
        if (!binding.editContentId.isEnabled) {
            binding.editContentId.isEnabled = true
            Log.d("NotificationsActivityLog", "editContentId enabled")
        }

        // Preenche direto no EditText (mais confiável que só TIL.editText)
        binding.editContentId.setText(id)
        Log.d("NotificationsActivityLog", "after direct setText -> '${binding.editContentId.getText()}'")
        // Também assegura que o TIL.editText recebeu (para consistência)
        val tilEdit = binding.layoutContentId.editText
        // The TextInputLayout's editText is written separately only when it is a different
        // EditText from editContentId, which avoids setting the same view twice.
        if (tilEdit != null && tilEdit != binding.editContentId) {
            tilEdit.setText(id)
            Log.d("NotificationsActivityLog", "after til.editText.setText -> '${tilEdit.text}'")
        }

    // Defensive refresh: request layout and invalidate to force widget to update its internal state
    binding.editContentId.requestLayout()
    binding.layoutContentId.requestLayout()
    binding.editContentId.invalidate()
    binding.layoutContentId.invalidate()

    // Force a UI pass on the views
    binding.editContentId.post {
        Log.d("NotificationsActivityLog", "post after set -> '${binding.editContentId.text}'")
    }

    // Extra verification shortly after UI events to catch overwriting components
    binding.editContentId.postDelayed({
        Log.d("NotificationsActivityLog", "postDelayed check -> editContentId='${binding.editContentId.text}' expected='$id'")
    }, 50)
    }

    fun updateActionFields() {
        when (binding.radioAction.checkedRadioButtonId) {
            binding.radioMovie.id, binding.radioSeries.id -> {
                binding.layoutLinkUrl.visibility = View.GONE
                binding.layoutContentId.visibility = View.VISIBLE
                binding.layoutContentSearch.visibility = View.VISIBLE
                android.util.Log.d("NotificationsActivityLog", "updateActionFields -> movie/series selected. Updating adapter...")
                // The suggestions are rebuilt so the dropdown lists only the newly chosen type.
                updateSearchAdapter()
                // Desativa edição manual do ID; o usuário só poderá selecionar pelo dropdown
                binding.editContentId.isEnabled = false
                // Clearing the field drops an ID picked under the other type; the ID can then only
                // come back through fillContentId.
                binding.editContentId.setText("")
                // Limpa mensagens de helper/suffix
                binding.layoutContentId.helperText = null
                binding.layoutContentId.suffixText = null
            }
            binding.radioLink.id -> {
                binding.layoutContentId.visibility = View.GONE
                binding.layoutContentSearch.visibility = View.GONE
                binding.layoutLinkUrl.visibility = View.VISIBLE
                android.util.Log.d("NotificationsActivityLog", "updateActionFields -> link selected")
            }
            binding.radioPremium.id -> {
                binding.layoutContentId.visibility = View.GONE
                binding.layoutContentSearch.visibility = View.GONE
                binding.layoutLinkUrl.visibility = View.GONE
                android.util.Log.d("NotificationsActivityLog", "updateActionFields -> premium selected")
                // Garantir que o helper/suffix estejam limpos quando premium for selecionado
                binding.layoutContentId.helperText = null
                binding.layoutContentId.suffixText = null
            }
            else -> {
                binding.layoutContentId.visibility = View.GONE
                binding.layoutContentSearch.visibility = View.GONE
                binding.layoutLinkUrl.visibility = View.GONE
                android.util.Log.d("NotificationsActivityLog", "updateActionFields -> none selected")
                binding.layoutContentId.helperText = null
                binding.layoutContentId.suffixText = null
            }
        }
    }

    companion object {
        const val DEFAULT_INT = 0
    }
}
