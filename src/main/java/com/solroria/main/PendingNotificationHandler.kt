/*
 * Passes a pending notification to the player's onPendingNotification only when it is non-null;
 * null is ignored.
 */
package com.solroria.main

import com.solroria.common.models.leap.Notification

internal fun AdSupportedPlayer.handlePendingNotification(pendingNotification: Notification?) {
    pendingNotification?.let {
        this.onPendingNotification(it)
    }
}
