/*
 * Declares the contract for dispatching events to Ocellus. Callers pass optional payload data,
 * event names, and a lambda that builds the log message only when invoked.
 */
package com.sky.core.player.sdk.addon.ocellus

import java.util.HashMap

internal interface OcellusSdkWrapper {
    /**
     * @description - Schedule/Dispatch an event to be sent to Ocellus
     * @param additionalData - Any data that is useful to be included in the payload for this event
     * @param eventTypes - The event names to be dispatched
     * @param logger - Supplies the message to log
     */
    fun logEvent(
        additionalData: HashMap<*, *> = HashMap<String, String>(),
        eventTypes: List<*> = listOf<String>(),
        logger: () -> String,
    )
}
