package app.callbacks

import android.view.View
import app.feed.MediaListAdapter

/**
 * One click listener shared by several screens (the project's own merged lambda). [kind] picks the branch and [target] is cast to what that branch
 * expects.
 */
class MergedClickListener(@JvmField val target: Any, @JvmField val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            // Load-more footer of the film (14) and series (15) grids: asks the screen for the next
            // page.
            14, 15 -> (target as MediaListAdapter).onClick.invoke()
            // Sync button of the admin orders screen (cb2, ManageOrdersCallback): loads the
            // catalogue; ManageOrdersCallback kind 1 then marks the orders whose content now exists.
            3 -> {
                val activity = target as com.jalritra.plus.ManageOrdersActivity
                activity.swipeRefresh?.isRefreshing = true
                activity.actionButton?.isEnabled = false
                com.jalritra.plus.repository.VodRepository.getContents(activity) { list ->
                    ManageOrdersCallback(activity, 1).invoke(list)
                }
            }
            // Play button of the channel details screen (cb3, ResultHandler3 kind 0): premium gate,
            // then the player.
            1 -> (target as com.jalritra.plus.DetalhesCanaisActivity).playChannel()
            // "Ver reports sem agrupar" on the grouped reports screen (cb3, ReportsCallback kind 0):
            // the reports, one by one, of the first group the filters and sort show.
            9 -> {
                val activity = target as com.jalritra.plus.ReportsActivity
                val group = activity.adapter.currentList.firstOrNull() ?: return
                activity.startActivity(android.content.Intent(activity, com.jalritra.plus.UngroupedReportsActivity::class.java)
                    .putExtra("mediaType", group.mediaType).putExtra("contentId", group.contentId))
            }
            // Save button of the app update screen (AdminUpdateCallback kind 0): writes the form under
            // "data" of app_config/update, then AdminUpdateCallback kind 1 confirms and closes.
            11 -> {
                val a = target as com.jalritra.plus.UpdateAdminActivity
                val data = hashMapOf<String, Any>(
                    "versionCode" to (a.etVersionCode.text.toString().toIntOrNull() ?: 0),
                    "versionName" to a.etVersionName.text.toString(), "notes" to a.etNotes.text.toString(),
                    "packageName" to a.etPackageName.text.toString(),
                    "updateSource" to if (a.rgUpdateSource.checkedRadioButtonId == com.jalritra.app.R.id.rbUpdateSourceInApp) "in_app" else "play",
                    "updateApkUrl" to a.etUpdateManifestUrl.text.toString().trim(), "mandatory" to a.swMandatory.isChecked,
                    "allowIgnore" to a.swAllowIgnore.isChecked, "tamperEnabled" to a.swTamperEnabled.isChecked,
                    "tamperSignature" to a.swTamperSignature.isChecked, "tamperAds" to a.swTamperAds.isChecked,
                    "tamperInstaller" to a.swTamperInstaller.isChecked, "adsRequiredToPlay" to a.swAdsRequiredToPlay.isChecked,
                    "adsRequireRewardedOnly" to a.swAdsRequireRewardedOnly.isChecked,
                    "requireFirstRewardedForTokens" to a.swRequireFirstRewardedForTokens.isChecked,
                    "adsRewardedEveryN" to (a.etAdsRewardedEveryN.text.toString().toIntOrNull() ?: 0))
                a.progress.visibility = View.VISIBLE
                a.firestoreLazy.value.collection("app_config").document("update")
                    .set(hashMapOf("data" to data), com.google.firebase.firestore.SetOptions.merge())
                    .addOnSuccessListener { AdminUpdateCallback(a, 1).invoke(null) }
                    .addOnFailureListener(UpdateAdminFailureHandler(a, 0))
            }
            else -> throw IllegalArgumentException("MergedClickListener: no branch for kind $kind")
        }
    }
}
