/*
 * Receives Firebase Cloud Messaging traffic, turning data messages into system notifications and
 * keeping this device's push token registered with the server. onMessageReceived picks the text
 * and target Intent from the payload's event name, then sendNotification posts it and may post it
 * again once the sender's avatar has loaded. The token is stored in a private SharedPreferences
 * file, and onNewToken and updateDeviceForUser both read and write it. That stored value lets the
 * old token be unregistered before a new one replaces it, and lets updateDeviceForUser skip
 * re-registering a token that has not changed.
 */
package com.dorvira.murge.gcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.dorvira.android.DorviRaEngine
import com.dorvira.android.DorviRaLog
import com.dorvira.mark2ui.MyApplication
import com.dorvira.mark2ui.UiUtil
import com.dorvira.model.data.managers.UserManager
import com.dorvira.model.io.Analytics
import com.dorvira.murge.R

class MyFcmListenerService : FirebaseMessagingService() {

    private val TAG = "MyInstanceIDLS"

    /**
     * Same string as PROPERTY_REG_ID, so both paths read and write one preference entry.
     */
    private val regIdKey = "registration_id"

    /**
     * Used as both the channel ID and its user-visible name on API 26+.
     */
    private val CHANNEL_ID = "App Notifications"

    override fun onNewToken(refreshedToken: String) {
        // unregister previous
        unregisterWithDorviRa()
        Log.d(TAG, "Refreshed token: $refreshedToken")
        sendRegistrationToServer(refreshedToken)
        // apply() writes asynchronously; the new token becomes the one the next unregister call
        // will remove.
        Companion.getGCMPreferences().edit().putString(regIdKey, refreshedToken).apply()
    }

    private fun unregisterWithDorviRa() {
        // This reads the token last saved by updateDeviceForUser or onNewToken.
        val currentToken = Companion.getGCMPreferences().getString(regIdKey, "")!!
        // An empty string means no token has been saved yet, so there is nothing to unregister.
        if (currentToken.isNotEmpty()) {
            DorviRaEngine.retroFitManager().unregisterMobileDevice(currentToken)
                    .map { "Unregistered the device from the server" }
                    .subscribe(DorviRaEngine.errorCatcher())
        }
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        val from = remoteMessage.from
        val data = remoteMessage.data

        // Messages from any other sender are ignored entirely, with no notification and no
        // analytics.
        if(from == DorviRaEngine.engine().gCMSenderId()) {
            //Get message text
            var text = data["message"]
            // Fallback order is message, then mp_message, then the notification body; event cases
            // below may overwrite it.
            if (text == null) {
                text = data["mp_message"]
            }
            if (text == null) {
                text = remoteMessage.notification?.body
            }
            Log.d(TAG, "From: " + from)
            // This logs null if message, mp_message and the notification body are all absent.
            Log.d(TAG, "Message: " + text)

            //Get User Name
            val userName = data["user_name"]
            //Get Push Event
            val pushEventName = data["event"]
            //Get Push Id
            val pushId = (data["push_id"] ?: "0").toLong()
            // Absent IDs default to "0"; a non-numeric value makes toLong() throw
            // NumberFormatException.
            val objectId = (data["object_id"] ?: "0").toLong()
            val userId = (data["user_id"] ?: "0").toLong()

            val appGlobals = DorviRaEngine.engine()
            var intent = appGlobals.getIntentForDefaultNotificationActivity()
            // An avatar URL is fetched only for a positive user_id, so the large-icon reload in
            // sendNotification is skipped otherwise.
            val url = if (userId > 0) MyApplication.getUserAvatarUrl(userId) else null
            val intentBundle = Bundle()
            // Every payload entry is copied as a string extra, so the opened screen sees the raw
            // push data.
            data.keys.forEach { it ->
                intentBundle.putString(it, data[it])
            }
            intent.putExtras(intentBundle)
            // For example, event "murge_responded" is reported as "Murge Responded".
            Analytics.sendScreenActionEvent("Received Push Notification", "Type", getTitleCase(pushEventName))
            UserManager.setNotificationReceived(pushId)
            if (!pushEventName.isNullOrEmpty()) {
                // Unlisted event names keep the default Intent and the payload text; listed ones
                // replace the Intent and most also prefix the text with user_name.
                when (pushEventName) {
                    "recommended_user" -> intent = DorviRaEngine.engine().getIntentForUser(objectId)
                    "favourite" -> {
                        text = userName + " " + DorviRaEngine.engine().context().getString(R.string.favourite_notification_text)
                        intent = DorviRaEngine.engine().getIntentForVideo(objectId)
                    }
                    "murge_responded" -> {
                        text = userName + " " + DorviRaEngine.engine().context().getString(R.string.murge_respond_notification_text)
                        intent = DorviRaEngine.engine().getIntentForVideo(objectId)
                    }
                    "recommended_recording" -> intent = DorviRaEngine.engine().getIntentForVideo(objectId)
                    "murge_tagged" -> {
                        text = userName + " " + DorviRaEngine.engine().context().getString(R.string.shoutout_notification_text)
                        intent = DorviRaEngine.engine().getIntentForVideo(objectId)
                    }
                    "mention" -> {
                        text = userName + " " + DorviRaEngine.engine().context().getString(R.string.mention_notification_text)
                        intent = DorviRaEngine.engine().getIntentForVideo(objectId)
                    }
                    "comment" -> {
                        text = userName + " " + DorviRaEngine.engine().context().getString(R.string.comment_notification_text)
                        intent = DorviRaEngine.engine().getIntentForVideo(objectId)
                    }
                    "message" -> {
                        text = userName + " " + DorviRaEngine.engine().context().getString(R.string.message_notification_text)
                        intent = DorviRaEngine.engine().getIntentForVideo(objectId, true)
                    }
                }
            }
            // A unique action keeps this Intent from matching earlier ones under
            // Intent.filterEquals, so the PendingIntent with request code 0 is not reused for a
            // different notification.
            intent.action = "id" + System.currentTimeMillis()
            // With no event, the type is recorded as "mixpanel".
            intent.putExtra("notification_type", pushEventName?:"mixpanel")
            intent.putExtra("notification_id", pushId)
            sendNotification(text, intent, url)
            DorviRaLog.i(1024, "Message received : " + intentBundle.toString())
        }
    }

    /**
     * Turns an underscore-separated name into space-separated capitalised words, for example
     * "recommended_user" becoming "Recommended User".
     */
    private fun getTitleCase(value: String?): String {
        if(value.isNullOrEmpty()) {
            return ""
        }
        val list = value.split("_").toMutableList()
        val stringBuilder = StringBuilder("")
        // For "murge_responded": after "murge" the length is 5, so index 5-5=0 becomes 'M'; after
        // " responded" it is 15, so index 15-9=6 becomes 'R'.
        list?.forEach { x ->
            if (stringBuilder.isNotEmpty()) {
                stringBuilder.append(" ");
            }
            stringBuilder.append(x)
            stringBuilder.setCharAt(stringBuilder.length-x.length, x[0].toUpperCase())
        }
        return stringBuilder.toString()
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private fun sendNotification(messageBody: String?, intent: Intent, url: String?) {

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets the PendingIntent fire only once.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // Called on every notification; it runs before the builder so the channel exists on API
        // 26+ when notify() is called.
        createNotificationChannel()
        val notificationBuilder = NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_logo_white)
                .setColor(ContextCompat.getColor(this, R.color.default_color_dark))
                .setContentTitle(DorviRaEngine.engine().appName())
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setStyle(NotificationCompat.BigTextStyle().bigText(messageBody))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent)

        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        // A random ID makes each push a separate notification rather than one replacing the last.
        val notificationId = UiUtil.randomInt(Int.MAX_VALUE)

        // Posted at once without the avatar, so the text shows even if the image never loads.
        notificationManager.notify(notificationId, notificationBuilder.build())

        // Load the avatar as the large icon and post the notification again once it is ready.
        if (!UiUtil.isNull(url)) {
            // Glide's into() is posted to the main looper because FirebaseMessagingService
            // delivers messages on a background thread.
            val handler = Handler(Looper.getMainLooper())
            handler.post {
                Glide.with(this@MyFcmListenerService)
                        .asBitmap()
                        .load(url)
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap,
                                                         glideAnimation: Transition<in Bitmap>?) {
                                // Reusing the same builder and notificationId replaces the shown
                                // notification with one carrying the avatar.
                                notificationBuilder.setLargeIcon(resource)
                                notificationManager.notify(notificationId, notificationBuilder.build())
                            }
                        })
            }
        }
    }

    private fun createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(CHANNEL_ID, "App Notifications", importance)
            channel.description = "Generic notifications sent by Murge"
            // Register the channel with the system
            getSystemService(NotificationManager::class.java).createNotificationChannel(channel)
        }
    }

    /**
     * Shared with callers outside the service, such as user-login flows, via updateDeviceForUser.
     */
    companion object {

        var PROPERTY_REG_ID = "registration_id"

        /**
         * Updates mobile device for user
         * @param name - user display name
         * @param token - pure solo auth token
         */
        fun updateDeviceForUser(name: String, token: String) {
            val instanceID = FirebaseInstanceId.getInstance()

            instanceID.instanceId
                    .addOnCompleteListener(OnCompleteListener { task ->
                        if (!task.isSuccessful) {
                            // On failure nothing is sent and the stored token is left unchanged.
                            println("getInstanceId failed: " + task.exception)
                            return@OnCompleteListener
                        }
                        val gcmRegID = task.result?.token
                        val currentToken = getGCMPreferences().getString(PROPERTY_REG_ID, "")
                        // Get new Instance ID token
                        if (gcmRegID != null && !gcmRegID.isEmpty()) {
                            // postMobileDevice runs only when the token differs from the stored
                            // one; commit() writes the new value synchronously.
                            if (currentToken != gcmRegID) {
                                sendRegistrationToServer(gcmRegID)
                                getGCMPreferences().edit()
                                        .putString(PROPERTY_REG_ID, gcmRegID)
                                        .commit()
                            }
                            // Runs for every non-empty token, changed or not, so the user link is
                            // refreshed each call.
                            DorviRaEngine.retroFitManager().updateMobileDevice(gcmRegID, token)
                                    .map { String.format("Updated the device for user %s", name) }
                                    .subscribe(DorviRaEngine.errorCatcher())
                        }
                    })
        }

        private fun getGCMPreferences(): SharedPreferences {
            // The file is named after the app name and opened MODE_PRIVATE; both token paths use
            // it.
            return DorviRaEngine.engine().context().getSharedPreferences(DorviRaEngine.engine().appName(),
                    Context.MODE_PRIVATE);
        }

        /**
         * Registers this device's FCM token with the server.
         *
         * @param token The new token.
         */
        private fun sendRegistrationToServer(token: String) {
            // Spaces are stripped from the model name, so "Pixel 7" is sent as "Pixel7"; the
            // result of each call only reaches errorCatcher through subscribe.
            DorviRaEngine.retroFitManager().postMobileDevice(Build.MANUFACTURER, Build.MODEL.replace(" ", ""), "Android", Build.VERSION.RELEASE, token)
                    .map { "Registered the device to the server" }
                    .subscribe(DorviRaEngine.errorCatcher())
        }
    }
}
