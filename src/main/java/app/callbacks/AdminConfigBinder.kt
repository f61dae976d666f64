/*
 * Handles the results of several asynchronous calls for AdminContentsConfigActivity, using mode to
 * choose the branch. Mode 1 checks the role stored in the user document's "data" map. A non-admin
 * is turned away and the screen closed; for an admin it binds every view, attaches listeners and
 * then calls loadConfig. The other branches use those view fields, so they depend on mode 1 having
 * run first. Mode 0 and any mode other than 0–3 fill the form from a config snapshot, mode 2
 * confirms a save, and mode 3 uses an ID token to start the search-index build on a new thread.
 */
package app.callbacks

import android.view.View
import android.widget.Toast
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.GetTokenResult
import com.google.firebase.firestore.DocumentSnapshot
import com.jalritra.app.R
import com.jalritra.plus.AdminContentsConfigActivity

class AdminConfigBinder(val activity: AdminContentsConfigActivity, val mode: Int) :
    (Any?) -> Any {
    override fun invoke(o: Any?): Any {
        // Used to clear a field when its stored value is missing, so text from an earlier load
        // does not linger.
        val empty = ""
        if (mode == 0) {
            // This branch reads only url1, from "data" first and then the top level, and always
            // switches the form to JSON mode.
            val documentSnapshot = o as DocumentSnapshot
            val o2 = documentSnapshot.get("data") as? Map<*, *>
            var url1 = o2?.get("url1") as? String
            if (url1 == null) {
                url1 = documentSnapshot.getString("url1")
            }
            activity.rbModeJson.setChecked(true)
            activity.setMode(SourceMode.JSON)
            activity.etUrl.setText(url1 ?: empty)
            activity.progress.setVisibility(View.GONE)
        } else if (mode == 1) {
            val documentSnapshot = o as DocumentSnapshot
            // A missing or non-string role counts as "user", so only an exact "admin" value
            // passes; "Admin" is denied.
            if ((((documentSnapshot.get("data") as? Map<*, *>)?.get("role") as? String) ?: "user") != "admin") {
                Toast.makeText(activity, "Acesso negado", Toast.LENGTH_SHORT).show()
                activity.finish()
            } else {
                // The activity's view fields are assigned here, so they can be used only after
                // this branch has run.
                activity.etUrl = activity.findViewById(R.id.etUrl)
                activity.btnSave = activity.findViewById(R.id.btnSave)
                activity.btnReload = activity.findViewById(R.id.btnReload)
                activity.btnSyncIndex = activity.findViewById(R.id.btnSyncIndex)
                activity.progress = activity.findViewById(R.id.progress)
                activity.rgMode = activity.findViewById(R.id.rgMode)
                activity.rbModeJson = activity.findViewById(R.id.rbModeJson)
                activity.rbModeXtream = activity.findViewById(R.id.rbModeXtream)
                activity.sectionJson = activity.findViewById(R.id.sectionJson)
                activity.sectionXtream = activity.findViewById(R.id.sectionXtream)
                activity.etXtreamHost = activity.findViewById(R.id.etXtreamHost)
                activity.etXtreamUser = activity.findViewById(R.id.etXtreamUser)
                activity.etXtreamPass = activity.findViewById(R.id.etXtreamPass)
                activity.etXtreamCatalogUrl =
                    activity.findViewById(R.id.etXtreamCatalogUrl)
                // All three buttons share one listener class, told apart by the mode number passed
                // in.
                activity.btnSave.setOnClickListener(AdminConfigClickListener(activity, 0))
                activity.btnReload.setOnClickListener(AdminConfigClickListener(activity, 1))
                activity.btnSyncIndex.setOnClickListener(AdminConfigClickListener(activity, 2))
                activity.rgMode.setOnCheckedChangeListener(AdminRadioListener(activity, 0))
                // Called last, once every view and listener it may touch is in place.
                activity.loadConfig()
            }
        } else if (mode == 2) {
            Toast.makeText(activity, "Configuração salva com sucesso", Toast.LENGTH_SHORT).show()
            activity.refreshAfterSave()
        } else if (mode == 3) {
            val getTokenResult = o as GetTokenResult
            val token = getTokenResult.token
            // With no token the progress indicator is hidden and the index build is not started.
            if (token == null) {
                activity.progress.setVisibility(View.GONE)
                Toast.makeText(activity, "Falha ao obter token", Toast.LENGTH_LONG).show()
            } else {
                var projectId: String? = null
                // A failure reading the options is ignored and treated the same as a missing
                // project ID.
                try {
                    projectId = FirebaseApp.getInstance().getOptions().getProjectId()
                } catch (e: Exception) {
                }
                if (projectId == null || projectId.isBlank()) {
                    activity.progress.setVisibility(View.GONE)
                    Toast.makeText(activity, "Project ID indisponível", Toast.LENGTH_LONG).show()
                } else {
                    // The function URL is built from the project ID and the request runs on a new
                    // thread with the token.
                    Thread(
                        MergedRunnable(
                            "https://us-central1-$projectId.cloudfunctions.net/buildSearchIndex",
                            2,
                            token,
                            activity
                        )
                    ).start()
                }
            }
        } else {
            val documentSnapshot = o as DocumentSnapshot
            // A missing or non-map "data" becomes an empty map, so every lookup falls through to
            // the top-level fields.
            val map: Map<*, *> = documentSnapshot.get("data") as? Map<*, *> ?: emptyMap<Any?, Any?>()
            // Mode comes from data.mode, then top-level mode, and defaults to "json".
            var storedMode = map.get("mode") as? String
            if (storedMode == null) {
                storedMode = documentSnapshot.getString("mode")
            }
            if (storedMode == null) {
                storedMode = "json"
            }
            // Only "xtream", in any case, selects XTREAM; any other value, such as "m3u", becomes
            // JSON.
            val mode2 =
                if (storedMode.equals("xtream", ignoreCase = true)) SourceMode.XTREAM else SourceMode.JSON
            // Each value falls back from the current key to its legacy key, first in "data", then at top level
            var jsonUrl = map.get("jsonUrl") as? String
            if (jsonUrl == null) {
                jsonUrl = map.get("url1") as? String
            }
            if (jsonUrl == null) {
                jsonUrl = documentSnapshot.getString("jsonUrl")
            }
            if (jsonUrl == null) {
                jsonUrl = documentSnapshot.getString("url1")
            }
            var host = map.get("host") as? String
            if (host == null) {
                host = map.get("xtreamHost") as? String
            }
            if (host == null) {
                host = documentSnapshot.getString("host")
            }
            if (host == null) {
                host = documentSnapshot.getString("xtreamHost")
            }
            var username = map.get("username") as? String
            if (username == null) {
                username = map.get("xtreamUser") as? String
            }
            if (username == null) {
                username = documentSnapshot.getString("username")
            }
            if (username == null) {
                username = documentSnapshot.getString("xtreamUser")
            }
            var password = map.get("password") as? String
            if (password == null) {
                password = map.get("xtreamPass") as? String
            }
            if (password == null) {
                password = documentSnapshot.getString("password")
            }
            if (password == null) {
                password = documentSnapshot.getString("xtreamPass")
            }
            // The catalog URL has a single key, checked in "data" and then at top level, with no
            // legacy name.
            var catalogUrl = map.get("xtreamCatalogUrl") as? String
            if (catalogUrl == null) {
                catalogUrl = documentSnapshot.getString("xtreamCatalogUrl")
            }
            // The radio button is checked and setMode is called as well, so the form sections
            // follow the stored mode.
            if (mode2 == SourceMode.XTREAM) {
                activity.rbModeXtream.setChecked(true)
            } else {
                activity.rbModeJson.setChecked(true)
            }
            activity.setMode(mode2)
            // Each missing value becomes empty text, so fields left over from an earlier load are
            // cleared.
            activity.etUrl.setText(if (jsonUrl != null) jsonUrl else empty)
            activity.etXtreamHost.setText(if (host != null) host else empty)
            activity.etXtreamUser.setText(if (username != null) username else empty)
            activity.etXtreamPass.setText(if (password != null) password else empty)
            activity.etXtreamCatalogUrl.setText(if (catalogUrl != null) catalogUrl else empty)
            activity.progress.setVisibility(View.GONE)
        }
        return Unit
    }
}
