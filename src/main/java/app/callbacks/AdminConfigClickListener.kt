/*
 * Handles clicks on the admin content-config screen, where the section code given at construction
 * picks the action: 0 checks the form and saves the VOD source to Firestore, 1 hands off to the
 * activity's connection test, and any other value starts a catalogue sync for the selected mode.
 * The save reads the JSON URL or the Xtream host, user, password and catalog URL from the
 * activity's fields. It builds a VodSourceConfig2, flattens it into a map and writes it under
 * app_config/vod_source. The outcomes of the Firestore write and of the ID-token fetch go to
 * separate listener objects, and each gets a numeric code that picks its branch. The progress bar
 * is shown before each asynchronous call, and the sync branch hides it again only on its own early
 * exits.
 */
package app.callbacks

import android.view.View
import android.widget.Toast
import app.ads.CallbackDispatcher
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.firestore.FirebaseFirestore
import com.jalritra.plus.AdminContentsConfigActivity
import androidx.appcompat.app.AlertDialog

/**
 * section never changes after construction, and onClick only checks whether it is 0, 1 or anything
 * else.
 */
class AdminConfigClickListener(
    val activity: AdminContentsConfigActivity,
    val section: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        val activity: AdminContentsConfigActivity = activity
        when (section) {
            0 -> {
                // In the save branch any mode other than JSON is checked and saved as Xtream.
                val sourceMode: StoreHelperN = activity.selectedMode()
                // Every field is trimmed and a null text becomes an empty string, so input made
                // only of spaces counts as blank. All five fields are read whatever the mode is.
                val url: String = activity.etUrl.text?.toString()?.trim() ?: ""

                val host = activity.etXtreamHost.text?.toString()?.trim() ?: ""
                val user: String = activity.etXtreamUser.text?.toString()?.trim() ?: ""

                val pass = activity.etXtreamPass.text?.toString()?.trim() ?: ""

                val catalogUrl: String = activity.etXtreamCatalogUrl.text?.toString()?.trim() ?: ""
                // JSON mode requires only a non-blank URL, and its scheme is not checked, unlike
                // the Xtream host.
                if (sourceMode == StoreHelperN.JSON) {
                    if (url.isBlank()) {
                        Toast.makeText(activity, "Informe a URL", Toast.LENGTH_SHORT).show()
                        return
                    }
                } else {
                    if (host.isBlank()
                            || user.isBlank()
                            || pass.isBlank()
                    ) {
                        Toast.makeText(
                            activity,
                            "Informe host, usuário e senha do Xtream",
                            Toast.LENGTH_SHORT
                        ).show()
                        return
                    }

                    if (!host.startsWith(
                            "http://",
                            true
                        ) && (!host.startsWith(
                            "https://",
                            true
                        ))
                    ) {
                        Toast.makeText(
                            activity,
                            "Host inválido. Use http:// ou https://",
                            Toast.LENGTH_LONG
                        ).show()
                        return
                    }


                    // The catalog URL is checked last. It is not stored in VodSourceConfig2 and is
                    // put straight into the map further down.
                    if (catalogUrl.isBlank()) {
                        Toast.makeText(
                            activity,
                            "Informe a URL do catálogo Xtream",
                            Toast.LENGTH_SHORT
                        ).show()
                        return
                    }
                }

                // The progress bar appears only after every check has passed, so the early returns
                // above leave it as it was.
                activity.progress.visibility = View.VISIBLE
                // The JSON config receives the URL by position, and the Xtream config is built
                // with named arguments and carries no catalog URL.
                val config: VodSourceConfig2 = if (sourceMode == StoreHelperN.JSON) {
                    VodSourceConfig2(
                        StoreHelperN.JSON,
                        url
                    )

                } else {


                    VodSourceConfig2(
                        StoreHelperN.XTREAM,
                        xtreamHost = host,
                        xtreamUser = user,
                        xtreamPass = pass
                    )

                }

                // The stored mode string is "xtream" for XTREAM and "json" in every other case,
                // and the === check on enum constants compares identity.
                val vodSourceMode = if (config.mode === StoreHelperN.XTREAM) "xtream" else "json"

                val map3 = mutableMapOf(
                    "mode" to vodSourceMode
                )
                // Only the keys of the active mode are written, and null fields become empty
                // strings. An Xtream save gives {mode, host, username, password,
                // xtreamCatalogUrl}, and a JSON save gives {mode, jsonUrl}.
                if (config.mode === StoreHelperN.JSON) {
                    val t: String? = config.jsonUrl
                    map3.put("jsonUrl", (t ?: ""))

                } else {
                    val t: String? = config.xtreamHost
                    map3.put("host", (t ?: ""))

                    val t2: String? = config.xtreamUser
                    map3.put("username", (t2 ?: ""))

                    val e = config.xtreamPass
                    map3.put("password", (e ?: ""))
                    map3.put("xtreamCatalogUrl", (catalogUrl))
                }
                // set without merge options replaces the whole vod_source document, so keys left
                // from a previously saved mode are dropped. The map is nested under a single
                // "data" field.
                val task: Task<*> = (activity.db.value as FirebaseFirestore)
                    .collection("app_config")
                    .document("vod_source")
                    .set(mapOf("data" to map3))
                // On success, TaskSuccessListener with code 1 runs this dispatcher (code 1,
                // holding the config and activity). Failures go to AdminContentsFailureListener
                // with code 2.
                val handler = CallbackDispatcher(
                    1,
                    config,
                    activity
                )
                task.addOnSuccessListener(TaskSuccessListener(handler, 1))
                    .addOnFailureListener(
                        AdminContentsFailureListener(
                            activity,
                            2
                        )
                    )
            }

            1 -> {
                activity.testConnection()
            }

            else -> {
                val adminContentsConfigActivity: AdminContentsConfigActivity = activity
                // This branches on the ordinal of the selected mode, and any ordinal other than 0
                // or 1 throws NoWhenBranchMatchedException.
                when (adminContentsConfigActivity.selectedMode().ordinal) {
                    0 -> {
                        // The dialog reports the tapped item's index to AdminDialogClickListener
                        // with code 0, so the order of these three entries is what the listener
                        // receives.
                        val str = arrayOf<CharSequence>(
                            "Sincronizar tudo (filmes e séries)",
                            "Apenas filmes",
                            "Apenas séries"
                        )
                        AlertDialog.Builder(adminContentsConfigActivity).setTitle("Sincronizar contents.json").
                        setItems(str, (AdminDialogClickListener(
                            adminContentsConfigActivity,
                            0
                        ))).setNegativeButton(
                            ("Cancelar"),
                            null
                        ).show()
                    }

                    1 -> {
                        adminContentsConfigActivity.progress.visibility = View.VISIBLE
                        // An Xtream sync needs a signed-in Firebase user, and without one the
                        // progress bar is hidden again before the toast.
                        val currentUser: FirebaseUser? = FirebaseAuth.getInstance().currentUser
                        if (currentUser == null) {
                            adminContentsConfigActivity.progress.visibility = View.GONE
                            Toast.makeText(
                                adminContentsConfigActivity,
                                "Faça login para sincronizar catálogo Xtream",
                                Toast.LENGTH_LONG
                            ).show()
                        } else {
                            val y2: String =
                                adminContentsConfigActivity.etXtreamHost.text?.toString()?.trim() ?: ""

                            val y3: String =
                                adminContentsConfigActivity.etXtreamUser.text?.toString()?.trim() ?: ""

                            val b3: String =
                                adminContentsConfigActivity.etXtreamPass.text?.toString()?.trim() ?: ""

                            // This uses the same blank-field rule as the save branch, but with no
                            // scheme check and no catalog URL.
                            if ((y2.isBlank() || y3.isBlank() || b3.isBlank())) {
                                adminContentsConfigActivity.progress.visibility = View.GONE
                                Toast.makeText(
                                    adminContentsConfigActivity,
                                    "Informe host, usuário e senha do Xtream",
                                    Toast.LENGTH_LONG
                                ).show()
                            } else {
                                // getIdToken(true) forces a token refresh. On success the result
                                // goes through TaskSuccessListener code 0 to a
                                // ContinueWatchingItem built with the host, user, password and
                                // code 0. On failure AdminContentsFailureListener gets code 1.
                                currentUser.getIdToken(true)
                                    .addOnSuccessListener(
                                        TaskSuccessListener(
                                            ContinueWatchingItem(
                                                adminContentsConfigActivity,
                                                y2,
                                                y3,
                                                b3,
                                                0
                                            ), 0
                                        )
                                    )
                                    .addOnFailureListener(
                                        AdminContentsFailureListener(
                                            adminContentsConfigActivity,
                                            1
                                        )
                                    )
                            }
                        }
                    }

                    else -> throw NoWhenBranchMatchedException()
                }
            }
        }
    }
}
