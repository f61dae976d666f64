/*
 * Firestore snapshot listener that copies a remote config document into the app's private shared
 * preferences. The mode fixed at construction selects either the VOD source settings (mode 0) or
 * the update, tamper and ads settings (any other mode). Each field is read first from the
 * document's nested "data" map, then from its top-level fields, and otherwise takes a default,
 * through the typed getters at the bottom. Writes use apply, so they are asynchronous. Listen
 * errors and missing documents leave the stored values untouched.
 */
package app.callbacks

import android.content.Context
import android.util.Log
import app.config.PendingConfig
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import com.jalritra.plus.App
import java.util.Locale

class RemoteConfigListener(
    val app: App,
    val mode: Int,
) : EventListener<DocumentSnapshot?> {
    override fun onEvent(value: DocumentSnapshot?, error: FirebaseFirestoreException?) {
        when (mode) {
            0 -> updateVodSource(value, error)
            else -> updateConfig(value, error)
        }
    }

    private fun updateVodSource(snapshot: DocumentSnapshot?, error: FirebaseFirestoreException?) {
        // A listen error is only logged, and values cached earlier stay in place.
        if (error != null) {
            Log.w("VodSourceConfig", "Snapshot listen failed", error)
            return
        }
        if (snapshot == null || !snapshot.exists()) {
            return
        }

        // A missing "data" field, or one that is not a map, yields null, so every lookup falls
        // back to the top-level fields.
        val dataRaw = snapshot.get("data") as? Map<String, Any>

        // The mode is stored lowercased, so "JSON" and "json" are stored alike. It defaults to
        // "json".
        val sourceMode = getString(dataRaw, snapshot, "mode", "json").lowercase(Locale.ROOT)
        // Each of these also accepts an alternative key; for example, a document with only url1
        // still fills jsonUrl.
        val jsonUrl = getString(dataRaw, snapshot, "jsonUrl", "url1", "")
        val host = getString(dataRaw, snapshot, "host", "xtreamHost", "")
        val user = getString(dataRaw, snapshot, "username", "xtreamUser", "")
        val pass = getString(dataRaw, snapshot, "password", "xtreamPass", "")

        app.getSharedPreferences("MegaPlay_prefs", Context.MODE_PRIVATE).edit()
            .putString("vod_source_mode", sourceMode)
            .putString("vod_source_json_url", jsonUrl)
            .putString("vod_source_xtream_host", host)
            .putString("vod_source_xtream_user", user)
            .putString("vod_source_xtream_pass", pass)
            .apply()

        // Only the lengths of the URL and credentials are logged, not their values.
        Log.d(
            "VodSourceConfig",
            "cached mode=" + sourceMode +
                " jsonUrl.len=" + jsonUrl.length +
                " host.len=" + host.length +
                " user.len=" + user.length +
                " pass.len=" + pass.length
        )
    }

    private fun updateConfig(snapshot: DocumentSnapshot?, error: FirebaseFirestoreException?) {
        if (error != null) {
            Log.w("UpdateGuard", "Snapshot listen failed", error)
            return
        }
        if (snapshot == null || !snapshot.exists()) {
            return
        }

        val dataRaw = snapshot.get("data") as? Map<String, Any>
        val prefs = app.getSharedPreferences("MegaPlay_prefs", Context.MODE_PRIVATE)
        val editor = prefs.edit()

        val vc = getInt(dataRaw, snapshot, "versionCode", 0)
        val title = getString(dataRaw, snapshot, "versionName", "")
        val notes = getString(dataRaw, snapshot, "notes", "")
        // valores em branco são ignorados; por último vale o pacote do próprio app
        val pkg = (dataRaw?.get("packageName") as? String)?.takeIf { !it.isBlank() }
            ?: snapshot.getString("packageName")?.takeIf { !it.isBlank() }
            ?: app.packageName
        // When absent, updateSource defaults to "play" and the APK URL to empty.
        val source = getString(dataRaw, snapshot, "updateSource", "play")
        val apk = getString(dataRaw, snapshot, "updateApkUrl", "")
        val mandatory = getBoolean(dataRaw, snapshot, "mandatory", false)
        val allow = getBoolean(dataRaw, snapshot, "allowIgnore", true)
        // The tamper checks default to on, except the installer check; the ad requirements default
        // to off and every-N defaults to 0.
        val tamperEnabled = getBoolean(dataRaw, snapshot, "tamperEnabled", true)
        val tamperSig = getBoolean(dataRaw, snapshot, "tamperSignature", true)
        val tamperAds = getBoolean(dataRaw, snapshot, "tamperAds", true)
        val tamperInstaller = getBoolean(dataRaw, snapshot, "tamperInstaller", false)
        val adsRequired = getBoolean(dataRaw, snapshot, "adsRequiredToPlay", false)
        val adsRewardedOnly = getBoolean(dataRaw, snapshot, "adsRequireRewardedOnly", false)
        val adsEveryN = getInt(dataRaw, snapshot, "adsRewardedEveryN", 0)

        // config_ready is set true in the same edit as the values, so it is stored together with
        // them.
        editor.putInt("update_target_version", vc)
            .putString("update_version_name", title)
            .putString("update_notes", notes)
            .putString("update_package", pkg)
            .putString("update_source", source)
            .putString("update_apk_url", apk)
            .putString("update_manifest_url", apk) // reusa campo
            .putBoolean("update_mandatory", mandatory)
            .putBoolean("update_allow_ignore", allow)
            .putBoolean("tamper_enabled", tamperEnabled)
            .putBoolean("tamper_signature", tamperSig)
            .putBoolean("tamper_ads", tamperAds)
            .putBoolean("tamper_installer", tamperInstaller)
            .putBoolean("ads_required_to_play", adsRequired)
            .putBoolean("ads_require_rewarded_only", adsRewardedOnly)
            .putInt("ads_rewarded_every_n", adsEveryN)
            .putBoolean("config_ready", true).apply()

        try {
            // Drops the result cached in PendingConfig once the new values are stored; any
            // exception is ignored so the log line still runs.
            PendingConfig.cachedResult = null
        } catch (e: Exception) {
        }

        Log.d(
            "UpdateGuard",
            "Config cached vc=" + vc +
                " mandatory=" + mandatory +
                " source=" + source +
                " tamperEnabled=" + tamperEnabled +
                " sig=" + tamperSig +
                " ads=" + tamperAds +
                " installer=" + tamperInstaller +
                " adsRequiredToPlay=" + adsRequired +
                " adsRequireRewardedOnly=" + adsRewardedOnly +
                " adsRewardedEveryN=" + adsEveryN
        )
    }

    /**
     * The value in data is used only when it is a String. A value of another type there falls
     * through to the top-level field, then to def.
     */
    private fun getString(data: Map<String, Any>?, snap: DocumentSnapshot?, key: String, def: String): String {
        if (data != null) {
            val v = data[key] as? String
            if (v != null) return v
        }
        val f = snap?.getString(key)
        return f ?: def
    }

    // procura as duas chaves primeiro em "data" e depois no próprio documento
    private fun getString(
        data: Map<String, Any>?,
        snap: DocumentSnapshot?,
        key: String,
        altKey: String,
        def: String,
    ): String {
        // A non-String value under key in data is skipped in favour of altKey rather than
        // returned, and the same holds at top level.
        val v = data?.get(key) as? String ?: data?.get(altKey) as? String
        if (v != null) return v
        return snap?.getString(key) ?: snap?.getString(altKey) ?: def
    }

    /**
     * Only a real Boolean in data counts; a string such as "true" falls through to the top-level
     * getBoolean and then to def.
     */
    private fun getBoolean(data: Map<String, Any>?, snap: DocumentSnapshot?, key: String, def: Boolean): Boolean {
        if (data != null) {
            val v = data[key]
            if (v is Boolean) return v
        }
        val f = snap?.getBoolean(key)
        return f ?: def
    }

    /**
     * Any number in data is truncated to Int. Firestore integers usually arrive as Long, so 5L
     * gives 5 and a double 2.9 gives 2. A Long beyond Int range wraps through toInt.
     */
    private fun getInt(data: Map<String, Any>?, snap: DocumentSnapshot?, key: String, def: Int): Int {
        if (data != null) {
            val v = data[key]
            when (v) {
                is Int -> return v
                is Long -> return v.toInt()
                is Number -> return v.toInt()
            }
        }
        // The top-level fallback reads a Long and truncates it the same way.
        val f = snap?.getLong(key)
        return if (f != null) f.toInt() else def
    }
}
