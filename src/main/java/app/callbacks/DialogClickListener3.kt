/*
 * Handles a click in one of two admin dialogs, chosen by the mode given when the listener is
 * built. Mode 0 reads a category name and VIP checkbox from a category-edit dialog. It then
 * replaces the edited entry in the channel admin's category list, or appends a new one, and saves
 * the list with the completion callback wrapped in DispatchAction2. Any other mode treats which as
 * an index into a list of action labels for one user and runs the matching admin action: details,
 * referrals, premium, block, password reset, notification, deletion or account toggling. The five
 * constructor slots hold different types per mode and are cast on every click, so a wrong pairing
 * fails with a ClassCastException.
 */
package app.callbacks

import android.content.DialogInterface
import android.util.Log
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import app.ads.DispatchAction2
import app.util.AppHelpers
import com.google.android.material.card.MaterialCardView
import com.jalritra.app.R
import com.jalritra.plus.ChannelAdminActivity
import com.jalritra.plus.UserAdminActivity
import com.jalritra.plus.model.CanalCategoria
import com.jalritra.plus.repository.AdminUser
import kotlin.Function0 as Callback0
import androidx.appcompat.app.AlertDialog.Builder as AlertDialogBuilder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * In mode 0 the slots are the name field, the category being edited or null, the
 * ChannelAdminActivity, the VIP checkbox and the completion callback. Otherwise they are the
 * option labels, the UserAdminActivity, the AdminUser, and the labels used for the premium and
 * block options.
 */
class DialogClickListener3(
    val target: Any?,
    val subject: Any?,
    val host: Any?,
    val extra: Any?,
    val payload: Any?,
    val mode: Int
) : DialogInterface.OnClickListener {
    /**
     * Mode 0 ignores which; the other mode needs which to be a valid index into the option list,
     * or options[which] throws.
     */
    override fun onClick(di: DialogInterface, which: Int) {
        when (mode) {
            0 -> {
                // Saves the category entered in the dialog, replacing the edited one or adding a new one
                val etNome = target as EditText
                // A null category means the dialog is adding a new one rather than editing.
                val editing = subject as CanalCategoria?
                val activity = host as ChannelAdminActivity
                val cbVip = extra as CheckBox
                val onDone = payload as Callback0<*>
                val n = AppHelpers.readTrimmedText(etNome)
                // An edit keeps the existing id; a new category gets the current time in
                // milliseconds, as a string, as its id.
                val id = editing?.id ?: System.currentTimeMillis().toString()
                // An empty name only shows a toast: the list is not changed and nothing is saved.
                if (n.isEmpty()) {
                    Toast.makeText(
                        activity,
                        "Preencha o nome da categoria",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    if (editing != null) {
                        val list = activity.categories
                    // The entry is replaced at its position so list order is kept; if the edited
                    // id is no longer present (idx is -1) nothing is replaced, but saveCategories
                    // below still runs.
                    val idx = list.indexOfFirst { it.id == editing.id }
                        if (idx >= 0) list[idx] = CanalCategoria(id, n, cbVip.isChecked)
                    } else activity.categories.add(CanalCategoria(id, n, cbVip.isChecked))
                    // Saving happens after the in-memory list changes; the callback given to
                    // saveCategories wraps onDone in DispatchAction2 with code 3.
                    activity.saveCategories { DispatchAction2(3, onDone, activity).invoke() }
                }
            }

            else -> {
                val options = target as ArrayList<String>
                val activity = subject as UserAdminActivity
                val user = host as AdminUser
                val grantPremiumText = extra as String
                val blockText = payload as String
                // The label picked by which is matched against fixed labels and against the
                // premium and block labels passed in; a label matching no branch does nothing but
                // the dismiss at the end.
                val selected = options[which]
                when (selected) {
                    "Ver detalhes" -> {
                        // Day/month/year with a 24-hour time in the device locale; a missing
                        // timestamp is shown as a dash instead.
                        val fmt = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
                        val premiumUntil = user.premiumUntilMillis?.let { fmt.format(Date(it)) } ?: "—"
                        val createdAt = user.createdAtMillis?.let { fmt.format(Date(it)) } ?: "—"
                        val premium = if (user.premium) "Sim" else "Não"
                        val blocked = if (user.blocked) "Sim" else "Não"
                        val disabled = if (user.disabled) "Sim" else "Não"
                        val details = buildString {
                            append("Nome: ").append(user.nome).append("\n")
                            append("Email: ").append(user.email).append("\n")
                            append("UID: ").append(user.uid).append("\n")
                            append("Premium: ").append(premium).append("\n")
                            append("Premium até: ").append(premiumUntil).append("\n")
                            append("Criado em: ").append(createdAt).append("\n")
                            append("Bloqueado: ").append(blocked).append("\n")
                            append("Desativado: ").append(disabled).append("\n")
                        }
                        AlertDialogBuilder(activity)
                            .setTitle("Detalhes do usuário")
                            .setMessage(details)
                            .setPositiveButton("OK", null)
                            .show()
                    }

                    "Ver indicações" -> {
                        // The loading state is switched on before referrals are fetched on a new
                        // thread by BackgroundTask2 mode 7; nothing in this method switches it
                        // off.
                        activity.setLoading(true)
                        Thread(
                            BackgroundTask2(
                                7,
                                user,
                                activity
                            )
                        ).start()
                    }

                    // Premium users have premium removed; everyone else gets the duration picker.
                    grantPremiumText -> {
                        if (user.premium) {
                            // Passing false with a null expiry clears premium; DispatchAction2
                            // code 9 and UserAdminResultCallback code 1 are handed to the
                            // repository as its two callbacks.
                            activity.repository.updatePremiumWithExpiry(
                                user.uid,
                                false,
                                null,
                                DispatchAction2(9, activity, user),
                                UserAdminResultCallback(activity, 1)
                            )
                        } else {
                            // Premium duration dialog with custom layout
                            val now = System.currentTimeMillis()
                            // When premium is still running, the remaining time is divided by
                            // 86,400,000 ms and rounded down, so 2.5 days left reads as 2. A past
                            // or missing expiry falls back to the plain prompt.
                            val userInfo =
                                user.premiumUntilMillis
                                    ?.takeIf { it > now }
                                    ?.let { pu ->
                                        val days = ((pu - now) / (24 * 60 * 60 * 1000)).toInt().coerceAtLeast(0)
                                        user.nome + " já tem " + days + " dias de premium. Os novos dias serão adicionados ao tempo existente."
                                    } ?: "Selecione a duração do premium para ${user.nome}:"

                            Log.d("UserAdminActivity", "Dialog message: " + userInfo)

                            // Inflate custom layout
                            val dialogView = activity.layoutInflater.inflate(R.layout.dialog_premium_options, null)
                            // Unlike the range cards, these three views are used without a null
                            // check, so the layout must contain them.
                            val tvUserInfo = dialogView.findViewById<TextView>(R.id.tvUserInfo)
                            val btnCancel = dialogView.findViewById<Button>(R.id.btnCancel)
                            val btnNotify = dialogView.findViewById<Button>(R.id.btnNotify)

                            tvUserInfo.text = userInfo

                            // The dialog is created before any listener is attached so that every
                            // card and button listener can be given a reference to it.
                            val dialog = AlertDialogBuilder(activity)
                                .setView(dialogView)
                                .create()

                            // Set up click listeners for all range options
                            dialogView.findViewById<MaterialCardView>(R.id.card7Days)?.setOnClickListener(
                                AdminRangeClickListener(activity, user, dialog, 0)
                            )
                            // Each card is looked up with ?. so a card absent from the layout is
                            // skipped; the index passed to AdminRangeClickListener runs 0 to 9 in
                            // the order the cards are bound.
                            dialogView.findViewById<MaterialCardView>(R.id.card14Days)?.setOnClickListener(
                                AdminRangeClickListener(activity, user, dialog, 1)
                            )
                            dialogView.findViewById<MaterialCardView>(R.id.card21Days)?.setOnClickListener(
                                AdminRangeClickListener(activity, user, dialog, 2)
                            )
                            dialogView.findViewById<MaterialCardView>(R.id.card30Days)?.setOnClickListener(
                                AdminRangeClickListener(activity, user, dialog, 3)
                            )
                            dialogView.findViewById<MaterialCardView>(R.id.card90Days)?.setOnClickListener(
                                AdminRangeClickListener(activity, user, dialog, 4)
                            )
                            dialogView.findViewById<MaterialCardView>(R.id.card180Days)?.setOnClickListener(
                                AdminRangeClickListener(activity, user, dialog, 5)
                            )
                            dialogView.findViewById<MaterialCardView>(R.id.card3Hours)?.setOnClickListener(
                                AdminRangeClickListener(activity, user, dialog, 6)
                            )
                            dialogView.findViewById<MaterialCardView>(R.id.card4Hours)?.setOnClickListener(
                                AdminRangeClickListener(activity, user, dialog, 7)
                            )
                            dialogView.findViewById<MaterialCardView>(R.id.card6Hours)?.setOnClickListener(
                                AdminRangeClickListener(activity, user, dialog, 8)
                            )
                            dialogView.findViewById<MaterialCardView>(R.id.cardCustomDate)?.setOnClickListener(
                                AdminRangeClickListener(activity, user, dialog, 9)
                            )

                            // Set up button listeners
                            btnCancel.setOnClickListener(
                                DialogDismissListener(dialog, 4)
                            )
                            // Cancel and notify use DialogDismissListener modes 4 and 5
                            // respectively.
                            btnNotify.setOnClickListener(
                                DialogDismissListener(dialog, 5)
                            )

                            // Shown only after every listener is in place.
                            dialog.show()

                            Log.d("UserAdminActivity", "Custom dialog shown")
                        }
                    }

                    blockText -> {
                        // The new state is computed once as the inverse of the current flag and
                        // given both to the repository and to UserBlockToggleAction, so both see
                        // the same value.
                        val newBlocked = !user.blocked
                        activity.repository.updateBlocked(
                            user.uid,
                            newBlocked,
                            UserBlockToggleAction(activity, user, newBlocked),
                            UserAdminResultCallback(activity, 2)
                        )
                    }

                    "Enviar reset de senha" -> {
                        // Trimming makes an address made only of spaces count as missing.
                        val email = user.email.trim().toString()
                        if (email.isEmpty()) {
                            Toast.makeText(
                                activity,
                                "Usuário sem e-mail válido",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            // The reset is sent only after confirmation, through
                            // DialogClickHandler with the email and mode 13.
                            AlertDialogBuilder(activity)
                                .setTitle("Enviar redefinição de senha")
                                .setMessage("Enviar e-mail de redefinição para " + email + "?")
                                .setPositiveButton(
                                    "Enviar",
                                    DialogClickHandler(email, activity, 13)
                                )
                                .setNegativeButton("Cancelar", null)
                                .show()
                        }
                    }

                    "Enviar notificação" -> {
                        val dialogView =
                            activity.layoutInflater.inflate(R.layout.dialog_notification, null)
                        val titleInput = dialogView.findViewById<EditText>(R.id.editNotificationTitle)
                        val messageInput = dialogView.findViewById<EditText>(R.id.editNotificationBody)
                        // Title and body are prefilled but editable; both fields are handed to
                        // UserMessageDialogListener mode 0 for the Enviar button.
                        titleInput.setText("MegaPlay")
                        messageInput.setText("Olá ${user.nome}! Temos uma mensagem para você.")
                        AlertDialogBuilder(activity)
                            .setTitle("Enviar notificação para ${user.nome}")
                            .setView(dialogView)
                            .setPositiveButton(
                                "Enviar",
                                UserMessageDialogListener(
                                    titleInput,
                                    messageInput,
                                    activity,
                                    user,
                                    0
                                )
                            )
                            .setNegativeButton("Cancelar", null)
                            .show()
                    }

                    "Excluir conta" -> {
                        // Deletion also requires confirmation and goes through DialogClickHandler
                        // mode 12.
                        AlertDialogBuilder(activity)
                            .setTitle("Excluir conta")
                            .setMessage(
                                "Tem certeza que deseja excluir a conta de ${user.nome}? Esta ação não pode ser desfeita."
                            )
                            .setPositiveButton(
                                "Excluir",
                                DialogClickHandler(12, activity, user)
                            )
                            .setNegativeButton("Cancelar", null)
                            .show()
                    }

                    "Desativar conta" -> {
                        // The boolean selects disabling (true) or reactivation (false) in
                        // confirmToggleAccount.
                        activity.confirmToggleAccount(user, true)
                    }

                    "Reativar conta" -> {
                        activity.confirmToggleAccount(user, false)
                    }
                }
                // The option list is dismissed after every choice. Dialogs opened above are
                // separate windows and stay open.
                di.dismiss()
            }
        }
    }
}
