package app.callbacks

import android.view.View
import android.widget.Toast
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.GetTokenResult
import com.google.firebase.firestore.DocumentSnapshot
import com.jalritra.app.R
import com.jalritra.plus.AdminContentsConfigActivity

/**
 * mode picks the callback. 0 loads only the URL, 1 checks the admin role and binds views, 2 runs
 * after a save, 3 takes a token and starts the index build, and any other value loads the full
 * config.
 */
class AdminConfigBinder(val activity: AdminContentsConfigActivity, val mode: Int) :
    (Any?) -> Any {
    override fun invoke(o: Any?): Any {
        // Any value that is missing shows as empty text.
        val str = ""
        if (mode == 0) {
            val activity = activity
            val documentSnapshot = o as DocumentSnapshot
            val o2 = documentSnapshot.get("data") as? Map<*, *>
            // "url1" is read from the "data" map first, then from the top-level field.
            var str2 = o2?.get("url1") as? String
            if (str2 == null) {
                str2 = documentSnapshot.getString("url1")
            }
            // Mode 0 always shows JSON mode, whatever the stored mode is.
            activity.rbModeJson.setChecked(true)
            activity.setMode(SourceMode.JSON)
            activity.etUrl.setText(str2 ?: str)
            activity.progress.setVisibility(View.GONE)
        } else if (mode == 1) {
            val activity2 = activity
            val documentSnapshot2 = o as DocumentSnapshot
            // A missing role counts as "user". Only an exact, case-sensitive "admin" gets through.
            // Anyone else sees a toast and the screen closes.
            if ((((documentSnapshot2.get("data") as? Map<*, *>)?.get("role") as? String) ?: "user") != "admin") {
                Toast.makeText(activity2, "Acesso negado", Toast.LENGTH_SHORT).show()
                activity2.finish()
            } else {
                // Views are bound only after the role check passes. The listeners and loadConfig
                // below use these fields, so loadConfig must come last.
                activity2.etUrl = activity2.findViewById(R.id.etUrl)
                activity2.btnSave = activity2.findViewById(R.id.btnSave)
                activity2.btnReload = activity2.findViewById(R.id.btnReload)
                activity2.btnSyncIndex = activity2.findViewById(R.id.btnSyncIndex)
                activity2.progress = activity2.findViewById(R.id.progress)
                activity2.rgMode = activity2.findViewById(R.id.rgMode)
                activity2.rbModeJson = activity2.findViewById(R.id.rbModeJson)
                activity2.rbModeXtream = activity2.findViewById(R.id.rbModeXtream)
                activity2.sectionJson = activity2.findViewById(R.id.sectionJson)
                activity2.sectionXtream = activity2.findViewById(R.id.sectionXtream)
                activity2.etXtreamHost = activity2.findViewById(R.id.etXtreamHost)
                activity2.etXtreamUser = activity2.findViewById(R.id.etXtreamUser)
                activity2.etXtreamPass = activity2.findViewById(R.id.etXtreamPass)
                activity2.etXtreamCatalogUrl =
                    activity2.findViewById(R.id.etXtreamCatalogUrl)
                activity2.btnSave.setOnClickListener(AdminConfigClickListener(activity2, 0))
                activity2.btnReload.setOnClickListener(AdminConfigClickListener(activity2, 1))
                activity2.btnSyncIndex.setOnClickListener(AdminConfigClickListener(activity2, 2))
                activity2.rgMode.setOnCheckedChangeListener(AdminRadioListener(activity2, 0))
                activity2.loadConfig()
            }
        } else if (mode == 2) {
            val activity3 = activity
            Toast.makeText(activity3, "Configuração salva com sucesso", Toast.LENGTH_SHORT).show()
            activity3.refreshAfterSave()
        } else if (mode == 3) {
            val activity4 = activity
            val getTokenResult = o as GetTokenResult
            val token = getTokenResult.token
            // The progress view is hidden on each failure path, so it never stays visible after an
            // error.
            if (token == null) {
                activity4.progress.setVisibility(View.GONE)
                Toast.makeText(activity4, "Falha ao obter token", Toast.LENGTH_LONG).show()
            } else {
                var projectId: String? = null
                try {
                    // getInstance throws when there is no default app. That case is handled the
                    // same as a missing project ID.
                    projectId = FirebaseApp.getInstance().getOptions().getProjectId()
                } catch (e: Exception) {
                }
                if (projectId == null || projectId.isBlank()) {
                    activity4.progress.setVisibility(View.GONE)
                    Toast.makeText(activity4, "Project ID indisponível", Toast.LENGTH_LONG).show()
                } else {
                    // The function URL is built from the project ID, for example "p1" becomes
                    // us-central1-p1.cloudfunctions.net. The call runs on a new thread.
                    Thread(
                        app.callbacks.MergedRunnable(
                            "https://us-central1-$projectId.cloudfunctions.net/buildSearchIndex",
                            2,
                            token,
                            activity4
                        )
                    ).start()
                }
            }
        } else {
            val activity5 = activity
            val documentSnapshot3 = o as DocumentSnapshot
            // If the "data" map is missing, every lookup falls through to the top-level fields.
            val map: Map<*, *> = documentSnapshot3.get("data") as? Map<*, *> ?: emptyMap<Any?, Any?>()
            var str3 = map.get("mode") as? String
            if (str3 == null) {
                str3 = documentSnapshot3.getString("mode")
            }
            if (str3 == null) {
                str3 = "json"
            }
            // Any stored mode other than "xtream" (any case), including none, means JSON.
            val mode2 =
                if (str3.equals("xtream", ignoreCase = true)) SourceMode.XTREAM else SourceMode.JSON
            // Each value falls back from the current key to its legacy key, first in "data", then at top level
            var str4 = map.get("jsonUrl") as? String
            if (str4 == null) {
                str4 = map.get("url1") as? String
            }
            if (str4 == null) {
                str4 = documentSnapshot3.getString("jsonUrl")
            }
            if (str4 == null) {
                str4 = documentSnapshot3.getString("url1")
            }
            var str5 = map.get("host") as? String
            if (str5 == null) {
                str5 = map.get("xtreamHost") as? String
            }
            if (str5 == null) {
                str5 = documentSnapshot3.getString("host")
            }
            if (str5 == null) {
                str5 = documentSnapshot3.getString("xtreamHost")
            }
            var str6 = map.get("username") as? String
            if (str6 == null) {
                str6 = map.get("xtreamUser") as? String
            }
            if (str6 == null) {
                str6 = documentSnapshot3.getString("username")
            }
            if (str6 == null) {
                str6 = documentSnapshot3.getString("xtreamUser")
            }
            var str7 = map.get("password") as? String
            if (str7 == null) {
                str7 = map.get("xtreamPass") as? String
            }
            if (str7 == null) {
                str7 = documentSnapshot3.getString("password")
            }
            if (str7 == null) {
                str7 = documentSnapshot3.getString("xtreamPass")
            }
            // The catalog URL has no legacy key. It is checked only in "data", then at top level.
            var str8 = map.get("xtreamCatalogUrl") as? String
            if (str8 == null) {
                str8 = documentSnapshot3.getString("xtreamCatalogUrl")
            }
            if (mode2 == SourceMode.XTREAM) {
                activity5.rbModeXtream.setChecked(true)
            } else {
                activity5.rbModeJson.setChecked(true)
            }
            activity5.setMode(mode2)
            activity5.etUrl.setText(if (str4 != null) str4 else str)
            activity5.etXtreamHost.setText(if (str5 != null) str5 else str)
            activity5.etXtreamUser.setText(if (str6 != null) str6 else str)
            activity5.etXtreamPass.setText(if (str7 != null) str7 else str)
            activity5.etXtreamCatalogUrl.setText(if (str8 != null) str8 else str)
            // The progress view is hidden only after every field has been filled in.
            activity5.progress.setVisibility(View.GONE)
        }
        return Unit
    }
}
