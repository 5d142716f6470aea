/*
 * A parsed notification with display text, optional action type, target PID and duration.
 */
package com.solroria.common.models.leap

data class Notification(
    val identifier: Int?,
    val displayText: DisplayText?,
    val action: NotificationActionType?,
    val newPID: String,
    val notificationDuration: Int?,
)
