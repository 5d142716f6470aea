/*
 * Converts raw notification DTOs into Notification models with defaults for missing fields, and
 * turns a Notification into a string through a JsonConverter.
 */
@file:JvmName("NotificationKt")

package com.solroria.common.models.leap

import com.solroria.common.json.JsonConverter

/**
 * A missing id becomes -1, a missing pid becomes "DEFAULT" and missing text becomes empty; the
 * duration goes into DisplayText (0 if absent) and is also stored unchanged.
 */
internal fun List<NotificationDto>.asNotifications() =
    map { notification ->
        Notification(
            notification.id?.toIntOrNull() ?: -1,
            DisplayText(
                notification.text ?: "",
                notification.notificationDuration ?: 0,
                0
            ),
            // An unknown or malformed action yields no action type
            runCatching {
                NotificationActionType.fromInt(notification.action?.toInt())
            }.getOrNull(),
            notification.pid ?: "DEFAULT",
            notification.notificationDuration,
        )
    }

fun Notification.unwrapToString(jsonConverter: JsonConverter): String =
    jsonConverter.unwrapJson(
        Notification::class,
        this
    )
