/*
 * Receives FCM callbacks. A new token is merged into the signed-in user's Firestore document, with
 * WorkDatabaseQuery run on success. For each message, the title and body are taken from the
 * notification payload or else from data keys. showNotification then recreates the channel and
 * posts a notification whose tap intent comes from intentFor.
 */
package com.jalritra.plus

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat as NotificationBuilderCompat

import app.callbacks.WorkDatabaseQuery
import app.platform.NotificationCompat

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Push messages sent from the admin notifications screen. Each message is shown as a system
 * notification on the orders channel; tapping it opens what its "action" names (OPEN_DETAILS
 * with mediaType/contentId, OPEN_LINK with url, OPEN_PREMIUM). A new FCM token is saved to users/{uid} as data.fcm_token, where the sender
 * looks it up.
 */
class MyFirebaseMessagingService : FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        saveToken(token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        val data = message.data
        // Order of preference: notification title, then data "title", then "MegaPlay"; the body
        // also tries data "message" and ends with an empty string.
        val title = message.notification?.title ?: data["title"] ?: "MegaPlay"
        val body = message.notification?.body ?: data["body"] ?: data["message"] ?: ""
        Log.d("FCM", "message from=${message.from} action=${data["action"]}")
        showNotification(title, body, data)
    }

    private fun saveToken(token: String) {
        // Without a signed-in user the token is not saved at all.
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return
        val onSaved = WorkDatabaseQuery(uid, 0)
        // The merge writes data.fcm_token and leaves the document's other fields as they are.
        FirebaseFirestore.getInstance().collection("users").document(uid)
            .set(mapOf("data" to mapOf("fcm_token" to token)), SetOptions.merge())
            .addOnSuccessListener { onSaved.invoke(null) }
            .addOnFailureListener { e -> Log.e("FCM", "Erro ao salvar token", e) }
    }

    private fun showNotification(title: String, body: String, data: Map<String, String>) {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = NotificationCompat.createOrdersChannel()
        NotificationCompat.setChannelDescription(channel)
        NotificationCompat.setShowBadge(channel)
        // Creating a channel with an id that already exists is accepted by the platform, so this
        // runs on every message.
        manager.createNotificationChannel(channel)

        // FLAG_IMMUTABLE exists from API 23 on; older versions get only FLAG_UPDATE_CURRENT.
        val flags = PendingIntent.FLAG_UPDATE_CURRENT or
            (if (Build.VERSION.SDK_INT >= 23) PendingIntent.FLAG_IMMUTABLE else 0)
        // Current millis cut to Int serve as both request code and notification id, so messages at
        // different times get separate notifications and intents.
        val requestCode = System.currentTimeMillis().toInt()
        val pending = PendingIntent.getActivity(this, requestCode, intentFor(this, data), flags)
        val notification = NotificationBuilderCompat.Builder(this, channel.id)
            .setSmallIcon(applicationInfo.icon)
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationBuilderCompat.BigTextStyle().bigText(body))
            .setAutoCancel(true)
            .setPriority(NotificationBuilderCompat.PRIORITY_HIGH)
            .setContentIntent(pending)
            .build()
        manager.notify(requestCode, notification)
    }

    companion object {
        const val DEFAULT_INT: Int = 0

        /** The screen a notification's action opens. */
        @JvmStatic
        fun intentFor(context: Context, data: Map<String, String>): Intent {
            val intent = when (data["action"]) {
                "OPEN_DETAILS" -> {
                    // A missing or non-numeric contentId opens the launcher screen instead.
                    val tmdbId = data["contentId"]?.toIntOrNull()
                    if (tmdbId == null) {
                        homeIntent(context)
                    } else if (data["mediaType"] == "series") {
                        Intent(context, DetalhesSeriesActivity::class.java)
                            .putExtra("content_type", "series").putExtra("tmdbId", tmdbId)
                    } else {
                        Intent(context, DetalhesFilmeActivity::class.java)
                            .putExtra("content_type", "movie").putExtra("tmdbId", tmdbId)
                    }
                }
                "OPEN_LINK" -> {
                    val url = data["url"]
                    // A null or blank url falls back to the launcher screen.
                    if (url.isNullOrBlank()) homeIntent(context)
                    else Intent(Intent.ACTION_VIEW, Uri.parse(url))
                }
                "OPEN_PREMIUM" -> Intent(context, PremiumActivity::class.java)
                else -> homeIntent(context)
            }
            // NEW_TASK and CLEAR_TOP are added to every branch's intent, the link viewer included.
            return intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }

        /** The app's launcher screen. */
        private fun homeIntent(context: Context): Intent =
            context.packageManager.getLaunchIntentForPackage(context.packageName)
                ?: Intent(Intent.ACTION_MAIN).setPackage(context.packageName)
    }
}
