/*
 * Raw notification fields as received, all nullable, mostly strings.
 */
package com.solroria.common.models.leap

data class NotificationDto(
    val id: String?,
    val pid: String?,
    val text: String?,
    val notificationDuration: Int?,
    val action: String?,
)
