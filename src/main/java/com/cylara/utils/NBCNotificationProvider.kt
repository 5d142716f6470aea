/*
 * Builds the push notifications shown for Airship messages. The arguments pick the message's
 * channel, a fresh id and the message tag, and the notification is then built with a title (the
 * app name as fallback), the alert text and actions. A big picture URL from the style payload is
 * loaded afterwards with Glide on the main thread. Once the bitmap arrives, the already posted
 * notification with the same id is rebuilt with it as large icon and posted again, replacing it.
 */
package com.cylara.utils

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.cylara.R
import com.cylara.image.AIMSDataModel
import com.cylara.image.CloudinaryDataModel
import com.cylara.image.ImageDataModel
import com.cylara.injection.AppModule
import com.urbanairship.json.JsonValue
import com.urbanairship.push.PushMessage
import com.urbanairship.push.notifications.ActionsNotificationExtender
import com.urbanairship.push.notifications.NotificationArguments
import com.urbanairship.push.notifications.NotificationProvider
import com.urbanairship.push.notifications.NotificationResult
import com.urbanairship.util.NotificationIdGenerator

class NBCNotificationProvider : NotificationProvider {
    /**
     * Read once from the app context when the provider is created.
     */
    private var appName = AppModule.context.getString(R.string.app_name)
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreateNotificationArguments(context: Context, message: PushMessage): NotificationArguments {
        val channelId = message.getNotificationChannel(NotificationProvider.DEFAULT_NOTIFICATION_CHANNEL)
        val notificationId = NotificationIdGenerator.nextID()

        // The tag and id set here are the pair the large-icon update later posts under, so the two
        // must stay in sync.
        return NotificationArguments.newBuilder(message)
            .setNotificationChannelId(channelId!!)
            .setNotificationId(message.notificationTag, notificationId)
            .setRequiresLongRunningTask(false)
            .build()
    }

    override fun onCreateNotification(context: Context, arguments: NotificationArguments): NotificationResult {
        val message = arguments.message

        val builder: NotificationCompat.Builder = NotificationCompat.Builder(context, arguments.notificationChannelId)
            .setContentTitle(message.title ?: appName)
            .setContentText(message.alert)
            .setAutoCancel(true)
            .setSmallIcon(R.drawable.notification_icon)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message.alert))
            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
            .setOnlyAlertOnce(true)

        builder.extend(ActionsNotificationExtender(context, arguments))

        // Large icon
        loadLargeIcon(context, message, arguments.notificationId)

        return NotificationResult.notification(builder.build())
    }

    override fun onNotificationCreated(context: Context, notification: Notification, arguments: NotificationArguments) {
        // no-op
    }

    /**
     * A failure in parsing the style payload or starting the load is reported and leaves the
     * notification without a large icon. The bitmap callback runs later, outside this try.
     */
    private fun loadLargeIcon(context: Context, message: PushMessage, notificationId: Int) {
        try {
            val payload = JsonValue.parseString(message.stylePayload).optMap()
            // A missing payload key gives an empty string, which skips loading entirely.
            val picUrl = payload.opt("big_picture").string ?: ""

            if (!TextUtils.isEmpty(picUrl)) {
                val pictureWidth = context.resources.getDimensionPixelSize(R.dimen.notif_pic_width)
                val pictureHeight = context.resources.getDimensionPixelSize(R.dimen.notif_pic_height)
                // Glide.with and into are called on the main looper thread.
                handler.post {
                    Glide.with(context)
                        .asBitmap()
                        .load(ImageDataModel(picUrl).buildUrl(pictureWidth, pictureHeight, AIMSDataModel.AIMSMode.SMART_T_CROP, CloudinaryDataModel.CloudinaryCrop.APPS_1X1))
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                                // If the notification is no longer active, either dismissed or not
                                // yet posted, nothing is updated.
                                val notification = getActiveNotification(context, notificationId)
                                notification?.let {
                                    // Rebuilding from the posted notification keeps its existing
                                    // content and actions and only adds the icon; posted under
                                    // the tag and id it was posted with, so it replaces it.
                                    val newNotification = Notification.Builder.recoverBuilder(context, it)
                                        .setLargeIcon(resource)
                                        .build()
                                    NotificationManagerCompat.from(context).notify(message.notificationTag, notificationId, newNotification)
                                }
                            }
                        })
                }
            }
        } catch (e: Exception) {
            AppModule.crashManager.reportNonfatal(e, "error loading media payload")
        }
    }

    /**
     * Looks up a posted notification of this app by id only, ignoring the tag. If several match,
     * the last in the system's list wins. Returns null when none matches or the service is
     * unavailable.
     */
    fun getActiveNotification(context: Context, notificationId: Int): Notification? {
        val manager: NotificationManager? = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
        return manager?.activeNotifications
            ?.findLast { it.id == notificationId }
            ?.notification
    }
}
