/*
 * Turns each incoming Firebase message into a system notification. onMessageReceived passes the
 * data map's "adb_deeplink" value to sendNotification, which creates the channel if the field is
 * still null and builds a one-shot PendingIntent that opens the deeplink or MainActivity. It then
 * either posts right away or, when an "attachment-url" is present, loads a cropped bitmap through
 * Glide on the main thread and posts from the load callback, with or without the image.
 * buildNotification assembles every notification on the shared channel id.
 */
package com.cylara.push

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.Settings

import androidx.core.app.NotificationCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.request.transition.Transition
import com.bumptech.glide.request.target.SimpleTarget
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.cylara.R
import com.cylara.activities.MainActivity
import com.cylara.image.AIMSDataModel
import com.cylara.injection.AppModule
import com.cylara.utils.ActivityStarter

class AdobeMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data

        // A missing "adb_deeplink" key gives null, which makes sendNotification open MainActivity
        // instead.
        sendNotification(data["adb_deeplink"], message, data)
    }

    /**
     * Cached per service instance and checked before creation, so later messages on the same
     * instance skip channel creation.
     */
    private var notificationChannel: NotificationChannel? = null
    /**
     * The builder in buildNotification uses this same id, so on Android O and later notifications
     * land on the channel created below.
     */
    private var channelId = "news_notifications"
    /**
     * Posts the Glide request to the main looper, because Glide's into() must be called on the
     * main thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    // Creates and posts a notification for the received message.
    private fun sendNotification(deeplink: String?, message: RemoteMessage, data: Map<String, String>) {
        // A message without an id yields null here, which becomes 0 at notify time, so such
        // notifications share id 0 and replace one another.
        val notificationId = message.messageId?.hashCode()
        val notificationData = message.getNotification()

        // Notification channels require Android O or later
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationChannel == null) {
            notificationChannel = createNotificationChannel(AppModule.context, NotificationManager.IMPORTANCE_DEFAULT, channelId,"News")
        }

        val intent: Intent = if (deeplink != null) {
            Intent(Intent.ACTION_VIEW, Uri.parse(deeplink))
        } else {
            Intent(this, MainActivity::class.java)
        }

        // NEW_TASK is required because the activity is started from a service context rather than
        // an activity.
        intent.addFlags((Intent.FLAG_ACTIVITY_NEW_TASK
                or Intent.FLAG_ACTIVITY_CLEAR_TOP))

        // FLAG_ONE_SHOT lets the intent fire only once; the request code keeps intents for
        // different message ids distinct. From API 31 on the flags must also say immutable.
        val pendingIntent = PendingIntent.getActivity(this, notificationId?: 0, intent,
                ActivityStarter.getCompatPendingIntentFlags(PendingIntent.FLAG_ONE_SHOT))

        // The safe cast yields null instead of throwing, and every notify call below is then
        // skipped.
        val notificationManager = AppModule.context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager

        val imageUrl = message.data["attachment-url"]

        //If notification has attachment then bind to a bitmap and then populate the notification.
        if (imageUrl != null) {

            // The pixel sizes from the dimension resources are passed to buildUrl so the requested
            // crop matches the notification's picture size.
            val width = AppModule.context.resources.getDimensionPixelSize(R.dimen.notif_pic_width)
            val height = AppModule.context.resources.getDimensionPixelSize(R.dimen.notif_pic_height)
            val imageAIMS = AIMSDataModel(imageUrl)
            val crop = imageAIMS.buildUrl(width, height, AIMSDataModel.AIMSMode.SMART_T_CROP)

            handler.post {
                Glide.with(AppModule.context)
                        .asBitmap()
                        .load(crop)
                        .into(object : SimpleTarget<Bitmap>() {
                            // A failed image load still posts the notification, just without a
                            // large icon, so the message is not lost.
                            override fun onLoadFailed(errorDrawable: Drawable?) {
                                val notification = this@AdobeMessagingService.buildNotification(
                                        notificationData,
                                        data,
                                        pendingIntent,
                                        null)

                                notificationManager?.notify(notificationId ?: 0, notification)
                            }

                            override fun onResourceReady(bitmap: Bitmap, animation: Transition<in Bitmap>?) {
                                val notification = this@AdobeMessagingService.buildNotification(
                                        notificationData,
                                        data,
                                        pendingIntent,
                                        bitmap)

                                notificationManager?.notify(notificationId ?: 0, notification)
                            }
                        })
            }

        }else {
            // With no attachment, the notification is posted right away with a null large icon.
            notificationManager?.notify(notificationId?:0, buildNotification(notificationData, data, pendingIntent, null))
        }
    }

    internal fun buildNotification(notificationData: RemoteMessage.Notification?, data: Map<String, String>, pendingIntent: PendingIntent, resource: Bitmap?): Notification {
        // Data-only messages carry no notification payload, so the body falls back to the
        // "message" data key; the title has no such fallback and may be null.
        val body = notificationData?.body ?: data["message"]

        val notifyBuilder = NotificationCompat.Builder(this, channelId)
        notifyBuilder.setLargeIcon(resource)
        notifyBuilder.setContentTitle(notificationData?.title)
        notifyBuilder.setAutoCancel(true)
        notifyBuilder.setSmallIcon(R.drawable.notification_icon)
        notifyBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
        val bigTextStyle = NotificationCompat.BigTextStyle()
        bigTextStyle.bigText(body)
        notifyBuilder.setStyle(bigTextStyle)
        notifyBuilder.setContentIntent(pendingIntent)

        return notifyBuilder.build()
    }
}
