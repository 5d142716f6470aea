/*
 * Wraps the DTOs and converts them into models once, at construction.
 */
package com.solroria.common.models.leap

data class NotificationList(
    val notifications: List<NotificationDto>,
) {
    val notificationList: List<Notification> =
        notifications.asNotifications()
}
