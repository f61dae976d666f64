/*
 * Keeps two tokens in encrypted preferences and decides how to obtain them when they are missing.
 * ensureTokens returns at once when hasTokens finds both tokens; otherwise it reads a remote flag
 * from Firestore and hands it to a RewardGate wrapping the token-fetch action. getPrefs opens the
 * encrypted store through buildPrefs, which first creates the keystore master key if needed; if
 * opening fails, it deletes that key, clears the preference files and retries once. A single
 * manager per process is shared through getInstance.
 */
package app.ads2

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.security.keystore.KeyGenParameterSpec
import android.util.Log
import app.ads.Callback2
import app.ads.DispatchAction
import app.callbacks.ErrorRouter
import app.callbacks.ResultHandler3
import app.callbacks.SeriesActionRunner
import app.callbacks.TaskRunnable2
import app.dispatch2.TaskRunnable
import app.feed.SuccessCallback
import com.google.firebase.firestore.FirebaseFirestore
import com.jalritra.plus.repository.ActionListener
import java.security.GeneralSecurityException
import java.security.KeyStore
import java.security.ProviderException
import java.util.Arrays
import javax.crypto.KeyGenerator
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * The context is held for the object's whole life; getInstance passes the application context so
 * the singleton does not pin an activity.
 */
class TokenManager(val context: Context) {

    val client = OkHttpClient()

    companion object {
        // Volatile, so a thread that reads instance outside the lock sees a fully published
        // manager.
        @Volatile
        var instance: TokenManager? = null

        /** The companion itself: Java callers reach getInstance through it. */
        @JvmField
        val helper: Companion = this

        /** One manager per process, built on the application context. */
        @JvmStatic
        fun forContext(context: Context): TokenManager = getInstance(context)

        @JvmStatic
        fun getInstance(context: Context): TokenManager =
            instance ?: synchronized(this) {
                // Double-checked: testing again inside the lock stops two threads that both saw
                // null from each building a manager; it falls back to context itself when there is
                // no application context.
                instance ?: TokenManager(context.applicationContext ?: context).also { instance = it }
            }

        // On the main looper the action runs before this call returns; from any other thread it is
        // posted and runs later.
        fun runOnMainThread(action: () -> Any?) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                action()
            } else {
                Handler(Looper.getMainLooper()).post(SeriesActionRunner(4, action))
            }
        }

        // Same main-thread rule as runOnMainThread; only the number given to SeriesActionRunner
        // differs.
        fun runOnMainThreadQueued(action: () -> Any?) {
            if (Looper.myLooper() == Looper.getMainLooper()) action() else
                Handler(Looper.getMainLooper()).post(SeriesActionRunner(5, action))
        }

        // Creates the keystore master key if missing and opens the encrypted token preferences.
        fun buildPrefs(tokenManager: TokenManager): SharedPreferences {
            tokenManager.context.applicationContext
            // Purposes 3 is encrypt (1) or-ed with decrypt (2), as the check below spells out; the
            // builder asks for AES-256, GCM and no padding.
            val spec = KeyGenParameterSpec.Builder("_androidx_security_master_key_", 3)
                .setBlockModes("GCM")
                .setEncryptionPaddings("NoPadding")
                .setKeySize(256)
                .build()
                ?: throw NullPointerException("KeyGenParameterSpec was null after build() check")
            // Each check below compares the built spec against a value set on the builder and
            // throws IllegalArgumentException on a mismatch.
            if (spec.keySize != 256) {
                throw IllegalArgumentException("invalid key size, want 256 bits got ${spec.keySize} bits")
            }
            if (!Arrays.equals(spec.blockModes, arrayOf("GCM"))) {
                throw IllegalArgumentException("invalid block mode, want GCM got ${Arrays.toString(spec.blockModes)}")
            }
            if (spec.purposes != 3) {
                throw IllegalArgumentException("invalid purposes mode, want PURPOSE_ENCRYPT | PURPOSE_DECRYPT got ${spec.purposes}")
            }
            if (!Arrays.equals(spec.encryptionPaddings, arrayOf("NoPadding"))) {
                throw IllegalArgumentException("invalid padding mode, want NoPadding got ${Arrays.toString(spec.encryptionPaddings)}")
            }
            if (spec.isUserAuthenticationRequired && spec.userAuthenticationValidityDurationSeconds < 1) {
                throw IllegalArgumentException("per-operation authentication is not supported (UserAuthenticationValidityDurationSeconds must be >0)")
            }
            // Locking on the class stops two threads from both finding the alias missing and
            // generating the key twice.
            synchronized(TokenManager::class.java) {
                val alias = spec.keystoreAlias
                val keyStore = KeyStore.getInstance("AndroidKeyStore")
                // An AndroidKeyStore must be loaded with null before containsAlias or key lookups
                // work.
                keyStore.load(null)
                if (!keyStore.containsAlias(alias)) {
                    try {
                        val generator = KeyGenerator.getInstance("AES", "AndroidKeyStore")
                        generator.init(spec)
                        generator.generateKey()
                    } catch (e: ProviderException) {
                        // ProviderException is unchecked, so it is rethrown as a
                        // GeneralSecurityException; getPrefs catches either and runs its recovery.
                        throw GeneralSecurityException(e.message, e)
                    }
                }
            }
            // The token preferences: names encrypted with AES256_SIV (deterministic, so lookups
            // work) and values with AES256_GCM, both keysets wrapped by the keystore master key.
            val appCtx = tokenManager.context.applicationContext
                ?: throw IllegalArgumentException("need an Android context")
            return EncryptedSharedPreferences.create(
                "secure_tokens_prefs",
                spec.keystoreAlias,
                appCtx,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
            )
        }

        // Each byte becomes two uppercase hex digits, so a 32-byte digest gives 64 characters; a
        // byte of 10 gives "0A" and a byte of -1 gives "FF".
        fun sha256Hex(bytes: ByteArray): String {
            val md = java.security.MessageDigest.getInstance("SHA-256")
            val hash = md.digest(bytes)
            return buildString(hash.size * 2) {
                hash.forEach { b -> append(String.format("%02X", b)) }
            }
        }


        // Same main-thread rule again, with yet another SeriesActionRunner number.
        fun runOnMainThreadNow(action: () -> Any?) {
            if (Looper.myLooper() == Looper.getMainLooper()) action() else
                Handler(Looper.getMainLooper()).post(SeriesActionRunner(6, action))
        }
    }

    /**
     * The first failure is logged and triggers cleanup. The retry at the end is not guarded, so a
     * second failure throws to the caller.
     */
    fun getPrefs(): SharedPreferences {
        val appCtx = context
        return try {
            buildPrefs(this)
        } catch (t: Throwable) {
            Log.w("TokenManager", "EncryptedSharedPreferences init failed; attempting recovery", t)
            // Errors while deleting the key are ignored so that the file cleanup below still runs.
            try {
                val ks = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
                if (ks.containsAlias("_androidx_security_master_key_")) {
                    ks.deleteEntry("_androidx_security_master_key_")
                }
            } catch (_: Throwable) { }
            // commit writes synchronously, so these files are already empty when buildPrefs runs
            // again; any stored tokens are lost and must be fetched anew.
            try {
                appCtx.getSharedPreferences("secure_tokens_prefs", Context.MODE_PRIVATE)
                    .edit().clear().commit()
                appCtx.getSharedPreferences("__androidx_security_crypto_master_key_keyset__", Context.MODE_PRIVATE)
                    .edit().clear().commit()
                appCtx.getSharedPreferences("secure_tokens_prefs__androidx_security_crypto_encrypted_prefs_key_keyset__", Context.MODE_PRIVATE)
                    .edit().clear().commit()
                appCtx.getSharedPreferences("androidx.security.crypto.master_key_keyset", Context.MODE_PRIVATE)
                    .edit().clear().commit()
                appCtx.getSharedPreferences("__androidx_security_crypto_encrypted_prefs_key_keyset__", Context.MODE_PRIVATE)
                    .edit().clear().commit()
            } catch (t2: Throwable) { Log.w("TokenManager", "recovery cleanup failed", t2) }
            buildPrefs(this)
        }
    }

    /**
     * Both playflix_secret and channel_token must be present and non-empty; a null or empty value
     * counts as missing, and the preferences are opened on every call.
     */
    fun hasTokens(): Boolean {
        val p = getPrefs()
        val playflix = p.getString("playflix_secret", null)
        val channel = p.getString("channel_token", null)
        return !playflix.isNullOrEmpty() && !channel.isNullOrEmpty()
    }

    /**
     * onReady runs on the main thread when both tokens are already stored. Otherwise the outcome
     * is left to RewardGate, with either the cached flag or the Firestore read of
     * app_config/update deciding.
     */
    fun ensureTokens(
        activity: Activity,
        requireRewarded: Boolean,
        onReady: () -> Unit,
        onGranted: () -> Unit
    ) {
        // Only logs the signing-cert hashes; any failure reading them is swallowed and does not
        // stop the flow.
        try {
            Log.d("TokenManager", "Signature check certs=${getSigningCertHashes().joinToString()} allowed=true")
        } catch (_: Throwable) {}

        val debugHasTokens = hasTokens()
        val prefs = context.getSharedPreferences("MegaPlay_prefs", Context.MODE_PRIVATE)
        val firstRewardDone = prefs.getBoolean("first_reward_done", false)
        Log.d("TokenManager", "ensureTokens start requireRewarded=$requireRewarded hasTokens=$debugHasTokens firstRewardDone=$firstRewardDone")

        // With both tokens present there is no gate and no remote read.
        if (debugHasTokens) {
            Log.d("TokenManager", "Already have tokens -> onReady")
            runOnMainThread(Callback2(10, onReady))
            return
        }

        // proceedToTokens is what RewardGate runs when no rewarded step is needed.
        val proceedToTokens = DispatchAction(this, 10, onReady, onGranted)
        val applyGate = RewardGate(requireRewarded, this, proceedToTokens, activity, onGranted)

        // With requireRewarded false, RewardGate's condition is false whatever flag it gets, so
        // false is passed and Firestore is never read.
        if (!requireRewarded) {
            Log.d("TokenManager", "requireRewarded=false -> skip remote flag and rewarded")
            applyGate(false)
            return
        }

        val cacheKey = "require_first_rewarded_tokens_cache"
        // With no cached value the gate waits for the Firestore read. The success listener
        // receives prefs and applyGate, while the failure listener receives applyGate.
        if (!prefs.contains(cacheKey)) {
            Log.d("TokenManager", "No cached flag -> fetching remote requireFirstRewardedForTokens")
            FirebaseFirestore.getInstance().collection("app_config").document("update").get()
                .addOnSuccessListener(SuccessCallback(ActionListener(21, prefs, applyGate), 4))
                .addOnFailureListener(ErrorRouter(applyGate, 17))
        } else {
            Log.d("TokenManager", "Using cached flag requireFirstRewardedForTokens=${prefs.getBoolean(cacheKey, false)}; will try refresh with timeout")
            // A single BooleanRef is shared by the timeout task and both listeners; the listeners
            // also receive the handler and the timeout runnable.
            val resolved = kotlin.jvm.internal.Ref.BooleanRef()
            val handler = Handler(Looper.getMainLooper())
            val timeoutRunnable = TaskRunnable(13, resolved, applyGate)
            // The timeout task is posted 1200 ms ahead on the main looper before the read starts.
            handler.postDelayed(timeoutRunnable, 1200L)
            FirebaseFirestore.getInstance().collection("app_config").document("update").get()
                .addOnSuccessListener(SuccessCallback(ResultHandler3(prefs, resolved, handler, timeoutRunnable, applyGate, 6), 3))
                .addOnFailureListener(CodeToggleTask(resolved, handler, timeoutRunnable, applyGate))
        }
    }

    /**
     * Returns the SHA-256 hex of each signing certificate in the order found; equal hashes
     * collapse in the set, and no signers gives an empty set.
     */
    fun getSigningCertHashes(): LinkedHashSet<String> {
        val appCtx = context
        val pm = appCtx.packageManager
        val pkg = appCtx.packageName
        val set = LinkedHashSet<String>()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val pi = pm.getPackageInfo(pkg, PackageManager.GET_SIGNING_CERTIFICATES)
            // From Android P, several signers are read from apkContentsSigners; otherwise the
            // certificate history is used, which includes earlier keys after a rotation. A null at
            // either step yields no entries.
            val signers = pi.signingInfo?.let {
                when {
                    it.hasMultipleSigners() -> it.apkContentsSigners ?: emptyArray()
                    else -> it.signingCertificateHistory ?: emptyArray()
                }
            } ?: emptyArray()
            for (s in signers) set.add(sha256Hex(s.toByteArray()))
        } else {
            // Before P only the deprecated signatures array is available.
            @Suppress("DEPRECATION")
            val pi = pm.getPackageInfo(pkg, PackageManager.GET_SIGNATURES)
            @Suppress("DEPRECATION")
            val sigs = pi.signatures ?: emptyArray()
            for (s in sigs) set.add(sha256Hex(s.toByteArray()))
        }
        return set
    }

    /**
     * The body is built on the calling thread and the request runs on a new thread. An exception
     * while building the body calls onFailure on the main thread; onSuccess is never called in
     * that case.
     */
    fun getSignedDownloadUrl(pathOrFull: String, onFailure: () -> Any?, onSuccess: (String) -> Any?) {
        try {
            val bodyJson = JSONObject().apply { put("pathOrFull", pathOrFull) }.toString()
            val requestBody: RequestBody = bodyJson.toRequestBody("application/json; charset=utf-8".toMediaType())
            Log.d("TokenManager", "getSignedDownloadUrl: pathOrFull=$pathOrFull body=$bodyJson url=https://cloud-functions.example/getSignedDownloadUrl")


            // The casts let the callbacks be passed where Unit-returning functions are expected;
            // function types are erased, so nothing is checked at runtime.
            @Suppress("UNCHECKED_CAST")
            Thread(TaskRunnable2(requestBody, this, onFailure as () -> Unit, onSuccess as (String) -> Unit)).start()
        } catch (e: Throwable) {
            Log.e("TokenManager", "getSignedDownloadUrl: unexpected error", e)
            runOnMainThreadQueued(Callback2(6, onFailure))
        }
    }

    /**
     * Opens the encrypted preferences on each call and returns null when no channel token is
     * stored.
     */
    fun getChannelToken(): String? =
        getPrefs().getString("channel_token", null)

    /** The channel token, as the player screens name it. */
    fun getToken(): String? = getChannelToken()
}
