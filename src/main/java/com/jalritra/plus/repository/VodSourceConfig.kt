package com.jalritra.plus.repository

import android.content.Context
import android.content.SharedPreferences
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore

/**
 * Persisted configuration for the VOD catalogue source.
 *
 * Two modes are supported:
 * - JSON: point at a catalogue URL.
 * - Xtream: point at an Xtream host with username and password.
 *
 * Config is cached in SharedPreferences; Firestore fills the cache when it
 * is missing or incomplete.
 */
object VodSourceConfig {

    private const val PREFS = "MegaPlay_prefs"
    private const val KEY_MODE = "vod_source_mode"
    private const val KEY_JSON_URL = "vod_source_json_url"
    private const val KEY_XTREAM_HOST = "vod_source_xtream_host"
    private const val KEY_XTREAM_USER = "vod_source_xtream_user"
    private const val KEY_XTREAM_PASS = "vod_source_xtream_pass"
    private const val KEY_XTREAM_CATALOG_URL = "vod_source_xtream_catalog_url"

    enum class Mode { JSON, XTREAM }

    data class Config(
        val mode: Mode,
        val jsonUrl: String? = null,
        val xtreamHost: String? = null,
        val xtreamUser: String? = null,
        val xtreamPass: String? = null,
        /** Optional Xtream catalogue URL. */
        val xtreamCatalogUrl: String? = null,
    )

    fun read(ctx: Context): Config {
        val p = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val modeStr = p.getString(KEY_MODE, "json")
        return Config(
            mode = if ((modeStr ?: "json").equals("xtream", ignoreCase = true)) Mode.XTREAM else Mode.JSON,
            jsonUrl = p.getString(KEY_JSON_URL, null),
            xtreamHost = p.getString(KEY_XTREAM_HOST, null),
            xtreamUser = p.getString(KEY_XTREAM_USER, null),
            xtreamPass = p.getString(KEY_XTREAM_PASS, null),
            xtreamCatalogUrl = p.getString(KEY_XTREAM_CATALOG_URL, null),
        )
    }

    /**
     * Ensures a usable VOD source config is cached before we try reading
     * movies. Order:
     *   1) If cache is already populated, return immediately.
     *   2) Otherwise fetch `app_config/vod_source` from Firestore and
     *      cache its values.
     *   3) If the document does not exist, prefs are left as they are.
     * Any Firestore error falls through to [onDone].
     */
    fun ensureLoaded(ctx: Context, onDone: () -> Unit) {
        val p = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // Values are trimmed, so whitespace-only entries count as missing.
        val mode = p.getString(KEY_MODE, null)?.trim().orEmpty()
        val jsonUrl = p.getString(KEY_JSON_URL, null)?.trim().orEmpty()
        val xHost = p.getString(KEY_XTREAM_HOST, null)?.trim().orEmpty()
        val xUser = p.getString(KEY_XTREAM_USER, null)?.trim().orEmpty()
        val xPass = p.getString(KEY_XTREAM_PASS, null)?.trim().orEmpty()
        val xCatalogUrl = p.getString(KEY_XTREAM_CATALOG_URL, null)?.trim().orEmpty()
        // Xtream counts as usable only when host, user, password and catalogue URL are all set; a
        // blank or unknown mode always triggers a fetch.
        val hasUsable = when {
            mode.equals("xtream", true) ->
                xHost.isNotBlank() && xUser.isNotBlank() && xPass.isNotBlank() && xCatalogUrl.isNotBlank()
            mode.equals("json", true) -> jsonUrl.isNotBlank()
            else -> false
        }
        if (hasUsable) { onDone(); return }

        FirebaseFirestore.getInstance().collection("app_config").document("vod_source")
            .get()
            .addOnSuccessListener { doc -> cacheRemoteConfig(p, onDone, doc) }
            .addOnFailureListener { handleLoadError(onDone, it) }
    }

    fun cacheRemoteConfig(p: SharedPreferences, onDone: () -> Unit, doc: DocumentSnapshot?) {
        runCatching {
            // A missing document leaves prefs untouched, but onDone still runs below.
            if (doc == null || !doc.exists()) return@runCatching
            // Fields in the nested "data" map win over top-level fields of the same meaning.
            val cfg = doc.get("data") as? Map<String, Any?> ?: emptyMap()
            val modeStr = ((cfg["mode"] as? String) ?: doc.getString("mode") ?: "json").lowercase()
            val json = (cfg["jsonUrl"] as? String)
                ?: (cfg["url1"] as? String)
                ?: doc.getString("jsonUrl")
                ?: doc.getString("url1")
                ?: ""
            val host = (cfg["host"] as? String)
                ?: (cfg["xtreamHost"] as? String)
                ?: doc.getString("host") ?: doc.getString("xtreamHost") ?: ""
            val user = (cfg["username"] as? String)
                ?: (cfg["xtreamUser"] as? String)
                ?: doc.getString("username") ?: doc.getString("xtreamUser") ?: ""
            val pass = (cfg["password"] as? String)
                ?: (cfg["xtreamPass"] as? String)
                ?: doc.getString("password") ?: doc.getString("xtreamPass") ?: ""
            val xCatalogUrl = (cfg["xtreamCatalogUrl"] as? String)
                ?: doc.getString("xtreamCatalogUrl") ?: ""
            // All six keys are overwritten, so an absent field is cached as "" and the next
            // ensureLoaded call fetches again.
            p.edit()
                .putString(KEY_MODE, modeStr)
                .putString(KEY_JSON_URL, json)
                .putString(KEY_XTREAM_HOST, host)
                .putString(KEY_XTREAM_USER, user)
                .putString(KEY_XTREAM_PASS, pass)
                .putString(KEY_XTREAM_CATALOG_URL, xCatalogUrl)
                .apply()
        }
        // Runs whether or not caching succeeded, because runCatching swallows any exception above.
        onDone()
    }

    /**
     * The error is dropped so the caller goes on with whatever the cache holds.
     */
    /** Forwards a Firestore result to the success callback of the shared dispatcher. */
    @JvmStatic
    fun deliverResult(callback: ActionListener, result: Any?) { callback.invoke(result) }

    fun handleLoadError(onDone: () -> Unit, @Suppress("UNUSED_PARAMETER") e: Exception) {
        onDone()
    }

    fun normalizeHost(host: String): String = host.trim().removeSuffix("/")

    /** Base URL for Xtream API calls: the normalized host. */
    fun buildXtreamApiBase(host: String): String = normalizeHost(host)

    fun buildXtreamPlayerApi(host: String): String =
        buildXtreamApiBase(host) + "/player_api.php"
}
