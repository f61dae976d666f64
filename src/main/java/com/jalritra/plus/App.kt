package com.jalritra.plus

import android.app.Application
import app.callbacks.ActivityGuard
import app.callbacks.RemoteConfigListener
import com.google.firebase.FirebaseApp
import com.google.firebase.firestore.FirebaseFirestore

/**
 * Application: starts Firebase, guards every activity (forced update, tamper block) and keeps the
 * remote config of `app_config` cached in MegaPlay_prefs while the process lives.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        FirebaseApp.initializeApp(this)
        registerActivityLifecycleCallbacks(ActivityGuard(this))

        // vod_source -> catalogue source (mode 0), update -> update, tamper and ads flags (mode 1).
        val config = FirebaseFirestore.getInstance().collection("app_config")
        config.document("vod_source").addSnapshotListener(RemoteConfigListener(this, 0))
        config.document("update").addSnapshotListener(RemoteConfigListener(this, 1))
    }
}
