/*
 * Builds Urban Airship push notifications on the news_notifications channel and, on API 23 and up,
 * adds a downloaded large icon after the notification is posted. createNotification creates the
 * channel once per factory on API 26 and up. It fills a builder with title, alert text, big-text
 * style, default sound and Airship actions, and returns the result synchronously. loadLargeIcon
 * schedules a Glide bitmap load on the main thread; when the load finishes, getActiveNotification
 * finds the already posted notification by id and it is re-posted with the bitmap and no sound.
 */
package com.cylara.utils

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.cylara.R
import com.cylara.image.AIMSDataModel
import com.cylara.injection.AppModule
import com.cylara.push.createNotificationChannel
import com.urbanairship.json.JsonValue
import com.urbanairship.push.PushMessage
import com.urbanairship.push.notifications.ActionsNotificationExtender
import com.urbanairship.push.notifications.NotificationFactory

class NBCNotificationFactory(context: Context) : NotificationFactory(context) {
    /**
     * Cached per instance, so the channel is created only for this factory's first notification.
     */
    private var notificationChannel: NotificationChannel? = null
    private var appName: String = context.getString(R.string.app_name)
    /**
     * Main-looper handler from which the Glide requests are started.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())

    override fun createNotification(message: PushMessage, notificationId: Int): Notification {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationChannel == null) {
            notificationChannel = createNotificationChannel(
                    context,
                    NotificationManager.IMPORTANCE_DEFAULT,
                    "news_notifications",
                    "News"
            )
        }

        // Below API 26 NotificationCompat ignores the channel id, so the same builder call serves
        // every version.
        val notificationBuilder = NotificationCompat.Builder(context, "news_notifications")
        // A null title falls back to the app_name string.
        notificationBuilder.setContentTitle(message.title ?: appName)
        notificationBuilder.setContentText(message.alert)
        notificationBuilder.setAutoCancel(true)
        notificationBuilder.setSmallIcon(R.drawable.notification_icon)

        val bigTextStyle = NotificationCompat.BigTextStyle()
        bigTextStyle.bigText(message.alert)
        notificationBuilder.setStyle(bigTextStyle)

        notificationBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI)

        val actionsExtender = ActionsNotificationExtender(context, message, notificationId)
        notificationBuilder.extend(actionsExtender)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This only schedules work, so the notification returned below never has the large
            // icon; the icon arrives later through a re-post.
            loadLargeIcon(message, notificationId)
        }

        return notificationBuilder.build()
    }

    // Loads the "big_picture" image and re-posts the active notification with it as large icon
    private fun loadLargeIcon(message: PushMessage, notificationId: Int) {
        try {
            // A malformed style payload throws here and lands in the catch below as a nonfatal
            // report.
            val jsonMap = JsonValue.parseString(message.stylePayload).optMap()
            val bigPictureUrl = jsonMap.opt("big_picture")
            // Stops, leaving no large icon, when big_picture has no non-empty string value.
            if (bigPictureUrl == null || TextUtils.isEmpty(bigPictureUrl.getString(""))) return

            // These dimension sizes are passed to AIMSDataModel.buildUrl with SMART_T_CROP, so the
            // requested image matches the icon size.
            val width = context.resources.getDimensionPixelSize(R.dimen.notif_pic_width)
            val height = context.resources.getDimensionPixelSize(R.dimen.notif_pic_height)

            handler.post {
                Glide.with(context)
                        .asBitmap()
                        .load(AIMSDataModel(bigPictureUrl.getString("")).buildUrl(width, height, AIMSDataModel.AIMSMode.SMART_T_CROP))
                        .into(object : CustomTarget<Bitmap>() {
                            override fun onLoadCleared(placeholder: android.graphics.drawable.Drawable?) {}

                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {

                                // If the notification was dismissed or is no longer active, the
                                // bitmap is dropped rather than posting a new notification.
                                val notification = getActiveNotification(notificationId) ?: return

                                notification.largeIcon = resource
                                // The empty sound keeps the re-post from playing the default sound
                                // a second time.
                                notification.sound = Uri.EMPTY
                                NotificationManagerCompat.from(context).notify(notificationId, notification)
                            }
                        })
            }
        } catch (ex: Exception) {
            // Only errors thrown before the post reach this catch; failures inside the
            // asynchronous Glide load do not.
            AppModule.crashManager.reportNonfatal(ex, "error loading media payload")
        }
    }

    /**
     * Returns the last active notification with a matching id, searching from the end of the list,
     * and ignores tags. It returns null when the service is not a NotificationManager, when the
     * list is null, or when no id matches. activeNotifications needs API 23, which matches the M
     * check in createNotification.
     */
    fun getActiveNotification(notificationId: Int): Notification? {
        val service = context.getSystemService(Context.NOTIFICATION_SERVICE)

        if (service is NotificationManager) {
            val activeNotifications = service.activeNotifications ?: return null
            for (statusBarNotification in activeNotifications.reversed()) {
                if (statusBarNotification.id == notificationId) {
                    return statusBarNotification.notification
                }
            }
        }
        return null
    }

}
