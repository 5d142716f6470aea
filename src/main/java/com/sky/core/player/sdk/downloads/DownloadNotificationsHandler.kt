/*
 * Declares how the host supplies Android notifications: one for a single download under a given
 * notification id, and one summarising the downloads in progress.
 */
package com.sky.core.player.sdk.downloads

import android.app.Notification
import androidx.annotation.Keep
import com.sky.core.player.sdk.common.downloads.DownloadItem

@Keep
interface DownloadNotificationsHandler {
    /**
     * Specifies the [Notification] to show for a given [downloads][DownloadItem].
     */
    fun buildNotification(download: DownloadItem, withNotificationId: Int): Notification

    /**
     * Specifies the "in-progress" [Notification] to show.
     *
     * @return Specifies the "in-progress" [Notification] to show.
     */
    fun buildInProgressNotification(downloads: List<DownloadItem>): Notification
}
