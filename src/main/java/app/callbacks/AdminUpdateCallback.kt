/*
 * Drives the admin update-configuration screen through one callback whose integer kind picks the
 * branch. Kind 0 takes a user DocumentSnapshot and closes the activity unless the nested data map
 * has role "admin". Otherwise it binds every input view onto the activity's fields, fills the
 * version inputs from the installed package and starts a Firestore read of app_config/update. The
 * success path of that read gets a new instance with kind 2, which copies the stored settings into
 * the inputs and hides the progress view. Kind 1 runs after a save: it hides progress, shows a
 * toast and finishes. Kind 0 must run first, because the other branches use the views it assigns.
 */
package app.callbacks

import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.Toast
import com.google.android.material.button.MaterialButton
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.firestore.DocumentSnapshot
import com.jalritra.app.R
import com.jalritra.plus.UpdateAdminActivity

/**
 * Implements a one-argument Kotlin function type, so an instance can be passed wherever a result
 * callback is expected; every path returns Unit.
 */
class AdminUpdateCallback(
    private val activity: UpdateAdminActivity,
    private val kind: Int,
) : (Any?) -> Any {
    override fun invoke(p1: Any?): Any {
        when (kind) {
            0 -> {
                val doc = p1 as DocumentSnapshot
                // The role comes from a map stored under "data". A missing map, a missing key or a
                // non-string value all fall back to "user", which is then denied.
                val role = (doc["data"] as? Map<*, *>)?.get("role") as? String ?: "user"
                // Returning right after finish() stops a non-admin from reaching the view binding
                // and the Firestore read below.
                if (role != "admin") { Toast.makeText(activity,"Acesso negado", Toast.LENGTH_SHORT).show(); activity.finish(); return Unit }

                // This has to come before every later line, since those lines and the kind-2
                // branch read these activity fields.
                activity.run { etVersionCode = findViewById<EditText>(R.id.etVersionCode); etVersionName = findViewById<EditText>(R.id.etVersionName); etNotes = findViewById<EditText>(R.id.etNotes); etPackageName = findViewById<EditText>(R.id.etPackageName); rgUpdateSource = findViewById<RadioGroup>(R.id.rgUpdateSource); etUpdateManifestUrl = findViewById<EditText>(R.id.etUpdateManifestUrl); tilUpdateManifestUrl = findViewById<TextInputLayout>(R.id.tilUpdateManifestUrl); swMandatory = findViewById<SwitchMaterial>(R.id.swMandatory); swAllowIgnore = findViewById<SwitchMaterial>(R.id.swAllowIgnore); swTamperEnabled = findViewById<SwitchMaterial>(R.id.swTamperEnabled); swTamperSignature = findViewById<SwitchMaterial>(R.id.swTamperSignature); swTamperAds = findViewById<SwitchMaterial>(R.id.swTamperAds); swTamperInstaller = findViewById<SwitchMaterial>(R.id.swTamperInstaller); swAdsRequiredToPlay = findViewById<SwitchMaterial>(R.id.swAdsRequiredToPlay); swAdsRequireRewardedOnly = findViewById<SwitchMaterial>(R.id.swAdsRequireRewardedOnly); swRequireFirstRewardedForTokens = findViewById<SwitchMaterial>(R.id.swRequireFirstRewardedForTokens); etAdsRewardedEveryN = findViewById<TextInputEditText>(R.id.etAdsRewardedEveryN); btnSave = findViewById<MaterialButton>(R.id.btnSave); progress = findViewById<View>(R.id.progress) }
                // On API 28 and up, the long version code is narrowed with toInt(); older devices
                // use the deprecated int field. Any lookup failure stores -1, and the version-code
                // input then shows "-1".
                activity.selectedPlatform = try { if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) activity.packageManager.getPackageInfo(activity.packageName,0).longVersionCode.toInt() else @Suppress("DEPRECATION") activity.packageManager.getPackageInfo(activity.packageName,0).versionCode } catch (e: Exception) { -1 }
                activity.selectedVersion = try { activity.packageManager.getPackageInfo(activity.packageName,0).versionName ?: "" } catch (e: Exception) { "" }
                activity.etVersionCode.setText(activity.selectedPlatform.toString())
                activity.etVersionName.setText(activity.selectedVersion)
                // Both version inputs stay editable, so an admin can overwrite the installed
                // values before saving.
                activity.etVersionCode.apply { isEnabled = true; isFocusable = true; isFocusableInTouchMode = true }
                activity.etVersionName.apply { isEnabled = true; isFocusable = true; isFocusableInTouchMode = true }
                activity.rgUpdateSource.setOnCheckedChangeListener(AdminRadioListener(activity,2))
                activity.progress.visibility = View.VISIBLE
                // The success result goes to a fresh instance with kind 2, and failures go to a
                // separate handler.
                activity.firestoreLazy.value.collection("app_config").document("update").get().addOnSuccessListener(
                    SuccessDispatcher(AdminUpdateCallback(
                        activity, kind = 2
                    ),13)
                ).addOnFailureListener(UpdateAdminFailureHandler(activity,0))
                activity.btnSave.setOnClickListener(MergedClickListener(activity, 11))
            }
            // Runs after a save; finishing the activity ends the screen.
            1 -> { activity.progress.visibility = View.GONE; Toast.makeText(activity,"Configuração salva", Toast.LENGTH_SHORT).show(); activity.finish() }
            else -> {
                // The cast allows null. A null or non-existent document skips all filling, but
                // progress is still hidden below.
                val doc = p1 as DocumentSnapshot?
                if (doc != null && doc.exists()) {
                    // Each setting is looked up first in the nested data map, then as a top-level
                    // field, then as a fixed default. For example, with data.mandatory absent and
                    // top-level mandatory true, the switch turns on. A value of the wrong type in
                    // the map also falls through to the top-level field.
                    val map = doc["data"] as? Map<*, *>
                    // Read from the document, but the version inputs keep showing the installed app's values.
                    val remoteVersionCode = (map?.get("versionCode") as? Number)?.toInt() ?: doc.getLong("versionCode")
                    val remoteVersionName = (map?.get("versionName") as? String) ?: doc.getString("versionName")
                    val notes = (map?.get("notes") as? String) ?: doc.getString("notes") ?: ""
                    val pkg = (map?.get("packageName") as? String) ?: doc.getString("packageName") ?: ""
                    // Any value other than "in_app", including the default "play", selects the
                    // Play option at the radio group.
                    val src = (map?.get("updateSource") as? String) ?: doc.getString("updateSource") ?: "play"
                    val apk = (map?.get("updateApkUrl") as? String) ?: (doc.getString("updateApkUrl") ?: "")
                    val mandatory = (map?.get("mandatory") as? Boolean) ?: doc.getBoolean("mandatory") ?: false
                    val allowIgnore = (map?.get("allowIgnore") as? Boolean) ?: doc.getBoolean("allowIgnore") ?: true
                    val tamperEnabled = (map?.get("tamperEnabled") as? Boolean) ?: doc.getBoolean("tamperEnabled") ?: true
                    val tamperSignature = (map?.get("tamperSignature") as? Boolean) ?: doc.getBoolean("tamperSignature") ?: true
                    val tamperAds = (map?.get("tamperAds") as? Boolean) ?: doc.getBoolean("tamperAds") ?: true
                    val tamperInstaller = (map?.get("tamperInstaller") as? Boolean) ?: doc.getBoolean("tamperInstaller") ?: false
                    val adsRequiredToPlay = (map?.get("adsRequiredToPlay") as? Boolean) ?: doc.getBoolean("adsRequiredToPlay") ?: false
                    val adsRequireRewardedOnly = (map?.get("adsRequireRewardedOnly") as? Boolean) ?: doc.getBoolean("adsRequireRewardedOnly") ?: false
                    val requireFirstRewardedForTokens = (map?.get("requireFirstRewardedForTokens") as? Boolean) ?: doc.getBoolean("requireFirstRewardedForTokens") ?: true
                    // Reading it through Number accepts the Long that Firestore stores, so 3L
                    // gives 3. If the value is missing in both places, the field shows 0.
                    val rewardedEveryN = (map?.get("adsRewardedEveryN") as? Number)?.toInt() ?: doc.getLong("adsRewardedEveryN")?.toInt() ?: 0
                    activity.etVersionCode.setText(activity.selectedPlatform.toString())
                    activity.etVersionName.setText(activity.selectedVersion)
                    activity.etNotes.setText(notes)
                    activity.etPackageName.setText(pkg)
                    // The manifest URL layout is visible only for the in-app source; the URL text
                    // is set either way.
                    if (src == "in_app") { activity.rgUpdateSource.check(R.id.rbUpdateSourceInApp); activity.tilUpdateManifestUrl.visibility = View.VISIBLE } else { activity.rgUpdateSource.check(R.id.rbUpdateSourcePlay); activity.tilUpdateManifestUrl.visibility = View.GONE }
                    activity.etUpdateManifestUrl.setText(apk)
                    activity.swMandatory.isChecked = mandatory
                    activity.swAllowIgnore.isChecked = allowIgnore
                    activity.swTamperEnabled.isChecked = tamperEnabled
                    activity.swTamperSignature.isChecked = tamperSignature
                    activity.swTamperAds.isChecked = tamperAds
                    activity.swTamperInstaller.isChecked = tamperInstaller
                    activity.swAdsRequiredToPlay.isChecked = adsRequiredToPlay
                    activity.swAdsRequireRewardedOnly.isChecked = adsRequireRewardedOnly
                    activity.swRequireFirstRewardedForTokens.isChecked = requireFirstRewardedForTokens
                    activity.etAdsRewardedEveryN.setText(rewardedEveryN.toString())
                }
                // Runs whether or not the document existed.
                activity.progress.visibility = View.GONE
            }
        }
        return Unit
    }
}
