/*
 * Admin screen that lists users, filters them and runs premium and account actions on them.
 * onCreate binds the layout views, then reads the signed-in user's document in the users
 * collection. The callbacks take over from there. Users load page by page through UsersRepository,
 * in the order picked from the options menu. A typed query first fetches every user and then
 * filters them in memory. Each action opens a dialog whose listener calls back into this activity,
 * for example to write a premium expiry, send a notification, toggle an account with a fresh admin
 * ID token, or show invite statistics. The shared state is allUsers, the paging cursor, the
 * searching flag and sortOrder.
 */
package com.jalritra.plus

import android.app.DatePickerDialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import app.ads.CallbackDispatcher

import app.callbacks.AdminListAdapter
import callbacks.AdminTokenHandler
import app.callbacks.SuccessDispatcher
import app.callbacks.UserListCallback
import app.callbacks.UserAdminResultCallback
import app.callbacks.UserMessageDialogListener
import app.callbacks.AdminAuthDialogListener
import app.callbacks.UserAdminFailureListener
import app.callbacks.UserDatePickedListener
import app.callbacks.UserAdminCancelListener
import app.callbacks.PremiumActivationAction
import app.callbacks.PremiumActivationAction2
import app.callbacks.PremiumConfirmListener
import app.callbacks.SortOrder2

import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.Query
import com.jalritra.app.R
import com.jalritra.plus.repository.AdminUser
import com.jalritra.plus.repository.UsersRepository

import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import androidx.appcompat.app.AppCompatActivity as BaseActivity

import databinding.UserAdminBinding

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

import org.json.JSONArray
import org.json.JSONObject

import views.TextReaders

@Suppress("DEPRECATION")
class UserAdminActivity : BaseActivity() {
    /**
     * Assigned in onCreate only after every required view is found, so it must not be read before
     * that point.
     */
    lateinit var binding: UserAdminBinding
    /**
     * Not assigned in this class. It must be initialized before showUsers runs, or the lateinit
     * access throws.
     */
    lateinit var adapter: AdminListAdapter
    val repository = UsersRepository()
    /**
     * The users currently loaded. filterUsers filters this list, and the users property reads and
     * writes it.
     */
    var allUsers: List<AdminUser> = emptyList()
    /**
     * Paging cursor. reloadUsers sets it back to null so the next fetch starts from the first
     * page.
     */
    var lastDocument: DocumentSnapshot? = null
    var loadingPage: Boolean = false
    var endReached: Boolean = false
    /**
     * Read by filterUsers and cleared by reloadUsers. While it is false, a non-empty query
     * triggers fetchAll instead of filtering in place.
     */
    var searching: Boolean = false
    /**
     * The number of users requested per page by fetchFirstPage.
     */
    val pageSize: Int = 20
    /**
     * Changed only in onOptionsItemSelected. buildSort turns it into the Firestore field and
     * direction.
     */
    var sortOrder: SortOrder2 = SortOrder2.NAME_ASC
    // Names the user-list callbacks use: the current sort, the loaded users and load flags.
    val sortMode: SortOrder2 get() = sortOrder
    var users: List<AdminUser>
        get() = allUsers
        set(value) { allUsers = value }
    var usersLoaded: Boolean = false
    var listReady: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflater: LayoutInflater = layoutInflater
        val view: View = inflater.inflate(R.layout.activity_user_admin, null, false)

        // Vincula as views do layout; a primeira ausente interrompe com erro
        var missingId: Int = R.id.buttonClose
        // missingId is set to each view's id before that view is looked up. When a lookup returns
        // null, the error at the end names exactly that id.
        val buttonClose = TextReaders.findChildView(view, R.id.buttonClose) as MaterialButton?
        if (buttonClose != null) {
            missingId = R.id.chipGroupFilters
            // The filter chip group and the toolbar are checked for presence only and are not
            // passed into the binding.
            if (TextReaders.findChildView(view, R.id.chipGroupFilters) as ChipGroup? != null) {
                missingId = R.id.chipPremiumOnly
                val chipPremiumOnly = TextReaders.findChildView(view, R.id.chipPremiumOnly) as Chip?
                if (chipPremiumOnly != null) {
                    missingId = R.id.progress
                    val progress = TextReaders.findChildView(view, R.id.progress) as CircularProgressIndicator?
                    if (progress != null) {
                        missingId = R.id.recyclerUsers
                        val recyclerUsers = TextReaders.findChildView(view, R.id.recyclerUsers) as RecyclerView?
                        if (recyclerUsers != null) {
                            missingId = R.id.searchView
                            val searchView = TextReaders.findChildView(view, R.id.searchView) as SearchView?
                            if (searchView != null) {
                                missingId = R.id.textEmpty
                                val textEmpty = TextReaders.findChildView(view, R.id.textEmpty) as TextView?
                                if (textEmpty != null) {
                                    missingId = R.id.toolbar
                                    if (TextReaders.findChildView(view, R.id.toolbar) as MaterialToolbar? != null) {
                                        val layout: ConstraintLayout = view as ConstraintLayout
                                        binding = UserAdminBinding(layout, buttonClose, chipPremiumOnly, progress,
                                            recyclerUsers, searchView, textEmpty)
                                        setContentView(layout)

                                        val auth: FirebaseAuth = FirebaseAuth.getInstance()
                                        val db: FirebaseFirestore = FirebaseFirestore.getInstance()

                                        // With no signed-in user there is no document to read, so
                                        // the screen closes right away.
                                        val uid: String? = auth.currentUser?.uid
                                        if (uid == null) {
                                            Toast.makeText(this, "Não autenticado", Toast.LENGTH_SHORT).show()
                                            finish()
                                            return
                                        }

                                        // Later loading depends on the result of this read of the
                                        // caller's own user document, which goes to the callbacks.
                                        db.collection("users").document(uid).get()
                                            .addOnSuccessListener(SuccessDispatcher(UserAdminResultCallback(this, 4), 18))
                                            .addOnFailureListener(UserAdminFailureListener(this, 4))
                                        // Returns here so the missing-view exception below is
                                        // reached only when a lookup failed.
                                        return
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when one of the lookups above returned null.
        val resourceName: String = view.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    public override fun onCreateOptionsMenu(menu: Menu): Boolean {
        getMenuInflater().inflate(R.menu.menu_user_admin, menu)
        return true
    }

    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id: Int = item.getItemId()
        // Each of the three sort items sets a new order. Any other item goes to the default
        // handler and returns its result.
        var newOrder: SortOrder2? = null
        if (id == R.id.action_sort_name_asc) {
            newOrder = SortOrder2.NAME_ASC
        } else if (id == R.id.action_sort_name_desc) {
            newOrder = SortOrder2.NAME_DESC
        } else if (id == R.id.action_sort_created_desc) {
            newOrder = SortOrder2.CREATED_DESC
        } else return super.onOptionsItemSelected(item)
        // Choosing the order that is already active returns true without refetching.
        if (newOrder != sortOrder) {
            sortOrder = newOrder
            reloadUsers()
        }
        return true
    }

    fun filterUsers(query: String?) {
        // The query is trimmed and lowercased before matching, so "  Ana " becomes "ana". A null
        // query counts as empty.
        val lower: String = (query ?: "").trim().lowercase(Locale.ROOT)
        // Se digitou algo e ainda não estamos em modo de busca, carrega todos os usuários antes de filtrar.
        if (lower.length > 0 && !searching) {
            setLoading(true)
            repository.fetchAll(CallbackDispatcher(26, this, lower), UserAdminResultCallback(this, 10))
            return
        }

        // Filtra por texto (nome/email/uid)
        var filtered: List<AdminUser>
        // An empty query keeps every loaded user, but the premium chip still applies below.
        if (lower.length == 0) {
            filtered = allUsers
        } else {
            val matches = ArrayList<AdminUser>()
            for (user in allUsers) {
                val lowerName: String = user.nome.lowercase(Locale.ROOT)
                val lowerEmail: String = user.email.lowercase(Locale.ROOT)
                // The uid is lowercased like the query. For uid "AbC12", both "abc" and "12"
                // match.
                if ((lowerName.contains(lower)) || (lowerEmail.contains(lower)) || (user.uid.lowercase(Locale.ROOT).contains(lower))) {
                    matches.add(user)
                }
            }
            filtered = matches
        }

        // Aplica filtro de chip "Somente premium"
        val onlyPremium: Boolean = (binding.chipPremiumOnly as Chip).isChecked
        if (onlyPremium) {
            val premOnly = ArrayList<AdminUser>()
            for (user in filtered) {
                if (user.premium) {
                    premOnly.add(user)
                }
            }
            filtered = premOnly
        }

        showUsers(filtered)
    }

    fun reloadUsers() {
        // The paging state is reset before the request starts, so the callbacks see a first-page
        // load with no cursor and no end reached.
        endReached = false
        lastDocument = null
        searching = false
        setLoading(true)
        val sort: UsersRepository.Sort = buildSort()
        repository.fetchFirstPage(pageSize, sort, UserListCallback(this, 0), UserAdminResultCallback(this, 3))
    }

    fun buildSort(): UsersRepository.Sort {
        // The when covers all three orders. Both name orders sort on data.nome, and CREATED_DESC
        // sorts on data.createdAt, newest first.
        when (sortOrder) {
            SortOrder2.NAME_ASC -> return UsersRepository.Sort("data.nome", Query.Direction.ASCENDING)
            SortOrder2.NAME_DESC -> return UsersRepository.Sort("data.nome", Query.Direction.DESCENDING)
            SortOrder2.CREATED_DESC -> return UsersRepository.Sort("data.createdAt", Query.Direction.DESCENDING)
        }
    }

    fun showUsers(users: List<AdminUser>) {
        // Replaces the adapter's list and redraws every row. The empty-state text is visible only
        // when the list has no users.
        adapter.items = users
        adapter.notifyDataSetChanged()
        binding.textEmpty.setVisibility(if (users.isEmpty()) View.VISIBLE else View.GONE)
    }

    fun setLoading(loading: Boolean) {
        // Only toggles the progress indicator's visibility. Callers switch it on before async
        // work.
        binding.progress.setVisibility(if (loading) View.VISIBLE else View.GONE)
    }

    fun showNotificationEditor(user: AdminUser, tituloPadrao: String, corpoPadrao: String) {
        // The title and body fields are pre-filled with the defaults. The Enviar listener reads
        // them and sends whatever text is there when pressed.
        val dialogView: View = getLayoutInflater().inflate(R.layout.dialog_notification, null)
        val editTitle: EditText = dialogView.findViewById<EditText>(R.id.editNotificationTitle)
        val editBody: EditText = dialogView.findViewById<EditText>(R.id.editNotificationBody)

        editTitle.setText(tituloPadrao)
        editBody.setText(corpoPadrao)

        AlertDialogBuilder(this).setTitle("Personalizar notificação para " + user.nome).setView(dialogView)
            .setPositiveButton("Enviar", UserMessageDialogListener(editTitle, editBody, this, user, 1))
            .setNegativeButton("Cancelar", null).show()
    }

    fun offerPremiumNotification(user: AdminUser, dias: Int) {
        // The default text mentions dias. The neutral button also passes dias to its listener, but
        // the positive one does not.
        val corpoPadrao: String = "Parabéns " + user.nome + "! Você recebeu " + dias + " dias de premium grátis. Aproveite todos os benefícios!"

        AlertDialogBuilder(this).setTitle("Enviar notificação de premium?").setMessage("Deseja notificar " + user.nome + " sobre a ativação do premium?").setPositiveButton("Enviar notificação", PremiumConfirmListener(this, user, corpoPadrao, 0))
            .setNeutralButton("Personalizar", PremiumConfirmListener(dias, 1, this, user, corpoPadrao))
            .setNegativeButton("Não enviar", null).show()
    }

    fun showPremiumDatePicker(user: AdminUser) {
        val premiumUntilMillis: Long? = user.premiumUntilMillis
        val currentTimeMillis: Long = System.currentTimeMillis()
        // Usa a data de expiração atual, se ainda vigente, ou a data atual
        val baseTimeMillis: Long = if (premiumUntilMillis != null && premiumUntilMillis > currentTimeMillis) premiumUntilMillis else currentTimeMillis

        val calendar: Calendar = Calendar.getInstance()
        calendar.setTimeInMillis(baseTimeMillis)

        // The lowest date the picker accepts is midnight on the base day, so the base day itself
        // can be picked.
        val minCal: Calendar = Calendar.getInstance()
        minCal.setTimeInMillis(baseTimeMillis)
        minCal.set(Calendar.HOUR_OF_DAY, 0)
        minCal.set(Calendar.MINUTE, 0)
        minCal.set(Calendar.SECOND, 0)
        minCal.set(Calendar.MILLISECOND, 0)

        // The highest date is the same calendar day one year after the base, at 23:59. For
        // example, a base at 15:00 allows any day up to 23:59 on that date next year.
        val maxCal: Calendar = Calendar.getInstance()
        maxCal.setTimeInMillis(baseTimeMillis)
        maxCal.add(Calendar.YEAR, 1) // máximo 1 ano a partir da data base
        maxCal.set(Calendar.HOUR_OF_DAY, 23)
        maxCal.set(Calendar.MINUTE, 59)
        maxCal.set(Calendar.SECOND, 0)
        maxCal.set(Calendar.MILLISECOND, 0)

        // The picker opens on the base date. The listener receives the calendar, maxCal and the
        // moment the picker was opened.
        val datePickerDialog: DatePickerDialog = DatePickerDialog(this,
            UserDatePickedListener(calendar, this, user, maxCal, currentTimeMillis),
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        )

        datePickerDialog.setOnCancelListener(UserAdminCancelListener())

        // Define limites mínimo e máximo
        datePickerDialog.getDatePicker().setMinDate(minCal.getTimeInMillis())
        datePickerDialog.getDatePicker().setMaxDate(maxCal.getTimeInMillis())

        datePickerDialog.show()
    }

    fun extendPremium(user: AdminUser, dias: Int) {
        val premiumUntilMillis: Long? = user.premiumUntilMillis
        val currentTimeMillis: Long = System.currentTimeMillis()
        val expiryTimestamp: Long
        // Se o usuário já tem premium ativo, estende a partir da data atual de expiração
        if (premiumUntilMillis != null && premiumUntilMillis > currentTimeMillis) {
            // dias is multiplied by Long factors, so the product does not overflow Int. For
            // example, 30 days is 2,592,000,000 ms, which is above Int's maximum. Active premium
            // is extended from its current expiry.
            expiryTimestamp = premiumUntilMillis + (dias * 24L * 60L * 60L * 1000L) // dias em milissegundos
        } else {
            // Se não tem premium ativo, começa a partir de agora
            expiryTimestamp = currentTimeMillis + (dias * 24L * 60L * 60L * 1000L)
        }

        // Writes premium=true with the new expiry. The success action receives dias, the user and
        // the exact timestamp that was written.
        repository.updatePremiumWithExpiry(user.uid, true, expiryTimestamp, PremiumActivationAction(this, dias, user, expiryTimestamp), UserAdminResultCallback(this, 6))
    }

    fun confirmToggleAccount(user: AdminUser, disable: Boolean) {
        val actionLabel: String = if (disable) "Desativar conta" else "Reativar conta"
        // Disabling warns that access stays blocked until the account is reactivated. Reactivating
        // asks only for confirmation.
        val message: String = if (disable) "Desativar a conta de ${user.nome}? O usuário será impedido de acessar até ser reativado." else "Reativar a conta de ${user.nome}?"

        AlertDialogBuilder(this)
            .setTitle(actionLabel)
            .setMessage(message)
            .setPositiveButton(if (disable) "Desativar" else "Reativar", AdminAuthDialogListener(this, user, disable))
            .setNegativeButton("Cancelar", null)
            .show()
    }

    fun runWithAdminToken(user: AdminUser, label: String, message: String) {
        val auth: FirebaseAuth = FirebaseAuth.getInstance()
        val current: FirebaseUser? = auth.currentUser
        // Without a signed-in admin no token can be fetched, so the action stops before loading is
        // shown.
        if (current == null) {
            Toast.makeText(this, "Admin não autenticado", Toast.LENGTH_SHORT).show()
            return
        }
        setLoading(true)
        // getIdToken(true) forces Firebase to refresh the token instead of returning a cached one.
        // The handler then gets the token together with the user, label and message.
        current.getIdToken(true)
            .addOnSuccessListener(SuccessDispatcher(AdminTokenHandler(this, user, label, message), 19))
            .addOnFailureListener(UserAdminFailureListener(this, 2))
    }

    fun confirmSendTest(user: AdminUser, hours: Int) {
        // Exibe dados do último teste, se houver
        val lastAt = user.lastTestAtMillis
        val lastH = user.lastTestHours
        // A user with no recorded last test is granted the hours without a confirmation dialog.
        if (lastAt != null) {
            val fmt = java.text.SimpleDateFormat("dd/MM/yyyy HH:mm", java.util.Locale.getDefault())
            val dataStr = fmt.format(java.util.Date(lastAt))
            // When the hour count of the last test is unknown, the message says "algumas" instead
            // of a number.
            val horasStr = lastH?.toString() ?: "algumas"
            AlertDialogBuilder(this)
                .setTitle("Confirmar novo teste")
                .setMessage("Usuário ${user.nome} já fez um teste de $horasStr horas no dia $dataStr. Deseja mandar mais um teste?")
                .setPositiveButton("Sim") { _, _ -> grantPremiumHours(user, hours) }
                .setNegativeButton("Cancelar", null)
                .show()
            return
        }
        grantPremiumHours(user, hours)
    }

    fun grantPremiumHours(user: AdminUser, hours: Int) {
        val current = user.premiumUntilMillis
        val now = System.currentTimeMillis()
        // Hours stack on an unexpired premium, otherwise they count from now. For example, 24
        // hours adds 86,400,000 ms to the base.
        val base = if (current != null && now < current) current else now
        val newUntil = base + (hours * 60L * 60L * 1000L)
        // now is stored as the time of this test next to the hour count. It is also given to the
        // success action so the action sees the same values that were written.
        repository.updatePremiumWithExpiryAndTest(
            user.uid,
            true,
            newUntil,
            hours,
            now,
            PremiumActivationAction2(this, hours, user, newUntil, now),
            UserAdminResultCallback(this, 8)
        )
    }

    fun showInvites(user: AdminUser, json: JSONObject) {
        // Every missing field falls back to a default. The code falls back to an em dash and the
        // invites list falls back to an empty array.
        val code = json.optString("code", "\u2014")
        val claimed = json.optBoolean("claimed", false)
        val invitee = json.optJSONObject("invitee")
        val invites = json.optJSONArray("invites") ?: JSONArray()
        // Input timestamps are parsed as UTC with milliseconds and a literal Z. They are printed
        // in the device's locale and default time zone.
        val fmt = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        val out = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
        val sb = StringBuilder()

        sb.append("Código: ").append(code).append('\n')
        sb.append("Já usou um código? ").append(if (claimed) "Sim" else "Não").append('\n')
        // The invitee block is added only when the user claimed a code and the JSON includes an
        // invitee object.
        if (claimed && invitee != null) {
            val progress = invitee.optInt("progressDaysMet", 0)
            val minutesToday = invitee.optInt("minutesToday", 0)
            val deadlineStr = formatDate(fmt, out, invitee.optString("deadlineAt", ""))
            val bonusGiven = invitee.optBoolean("bonusGiven", false)
            sb.append("\n\u2022 Progresso do indicado\n")
            sb.append("   Dias >=20min: ").append(progress).append('\n')
            sb.append("   Minutos hoje: ").append(minutesToday).append('\n')
            sb.append("   Prazo: ").append(deadlineStr).append('\n')
            if (bonusGiven) sb.append("   Bônus +4 dias: CONCEDIDO\n")
        }
        // Resumo de indicações enviadas pelo usuário
        var pending = 0
        var activated = 0
        var denied = 0
        // Entries that are not JSON objects are skipped. A status outside the three known values
        // is not counted anywhere.
        for (i in 0 until invites.length()) {
            val r = invites.optJSONObject(i) ?: continue
            when (r.optString("status", "pending")) {
                "pending" -> pending++
                "activated" -> activated++
                "denied" -> denied++
            }
        }
        sb.append("\n\u2022 Minhas indicações\n")
        sb.append("   Pendentes: ").append(pending).append("  |  Ativadas: ").append(activated).append("  |  Negadas: ").append(denied).append('\n')
        // Histórico básico (até 5)
        val max = kotlin.math.min(5, invites.length())
        for (i in 0 until max) {
            val r = invites.optJSONObject(i) ?: continue
            val created = formatDate(fmt, out, r.optString("createdAt", ""))
            // The reason when the server gave one, else the status.
            val detail = r.optString("reason", "").ifBlank { r.optString("status", "pending") }
            sb.append("   - $created \u00b7 $detail\n")
        }

        AlertDialogBuilder(this)
            .setTitle("Indicações de ${user.nome}")
            .setMessage(sb.toString())
            .setPositiveButton("OK", null)
            .show()
    }

    companion object {
        @JvmField
        val UNSET: Int = 0

        @JvmStatic
        fun formatDate(sdfIn: SimpleDateFormat, sdfOut: SimpleDateFormat, raw: String?): String {
            if (raw.isNullOrBlank()) return "\u2014"
            return try {
                val dt = sdfIn.parse(raw)
                if (dt != null) sdfOut.format(dt) else "\u2014"
            } catch (e: Exception) { "\u2014" }
        }

    }
}
