package app.security

import android.content.Context
import android.os.Build

/**
 * Tamper check run by ActivityGuard once the remote config is cached. Each check is switched by
 * the flags RemoteConfigListener stores from `app_config/update`: tamper_enabled turns all off,
 * tamper_ads needs the ads SDK present, tamper_installer needs the Play Store as installer.
 */
object IntegrityChecker {

    fun isTampered(context: Context): Boolean {
        val prefs = context.getSharedPreferences("MegaPlay_prefs", Context.MODE_PRIVATE)
        if (!prefs.getBoolean("tamper_enabled", true)) return false
        if (prefs.getBoolean("tamper_ads", true) && !hasAdsSdk()) return true
        if (prefs.getBoolean("tamper_installer", false) && installer(context) != "com.android.vending") return true
        return false
    }

    private fun hasAdsSdk(): Boolean =
        try { Class.forName("com.google.android.gms.ads.MobileAds"); true } catch (e: ClassNotFoundException) { false }

    private fun installer(context: Context): String? =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            context.packageManager.getInstallSourceInfo(context.packageName).installingPackageName
        } else {
            @Suppress("DEPRECATION")
            context.packageManager.getInstallerPackageName(context.packageName)
        }
}
