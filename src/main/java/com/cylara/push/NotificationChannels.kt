package com.cylara.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi

/**
 * Registers the notification channel id (shown to the user as name) with the system and returns
 * it. Registering an existing id again only updates its name.
 */
@RequiresApi(Build.VERSION_CODES.O)
fun createNotificationChannel(context: Context, importance: Int, id: String, name: String): NotificationChannel {
    val channel = NotificationChannel(id, name, importance)
    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    manager.createNotificationChannel(channel)
    return channel
}

/** The same, for a context (a service) that registers its own channel. */
@RequiresApi(Build.VERSION_CODES.O)
@JvmName("createOwnNotificationChannel")
fun Context.createNotificationChannel(importance: Int, id: String, name: String): NotificationChannel =
    createNotificationChannel(this, importance, id, name)
