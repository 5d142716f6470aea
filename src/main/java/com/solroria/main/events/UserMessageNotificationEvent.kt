/*
 * Wraps one DisplayText; the private constructor makes create the only way to build one.
 */
package com.solroria.main.events

import com.solroria.common.models.leap.DisplayText

class UserMessageNotificationEvent private constructor(val displayText: DisplayText) {

    companion object {

        fun create(displayText: DisplayText): UserMessageNotificationEvent {
            return UserMessageNotificationEvent(displayText)
        }
    }
}
