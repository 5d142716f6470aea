package com.cylara.identity.analytics

import com.cylara.identity.EventInterface
import com.cylara.identity.mparticle.params.AuthenticationEventParams
import com.cylara.identity.mparticle.params.ClickLocation
import com.cylara.identity.mparticle.params.ErrorSystem
import com.cylara.identity.mparticle.params.ErrorType

/**
 * Interface for logging analytics events and errors.
 */
interface IdentityEventDispatcher {
    /** The page, referrer and open type that every event of this dispatcher carries. */
    val authenticationArguments: AuthenticationEventParams

    /**
     * Log a page loaded event.
     */
    fun sendPageLoaded()

    /**
     * Forwards only the event name, so this resolves to the vararg overload with a single
     * argument.
     */
    fun sendClickEvent(clickLocation: ClickLocation, eventType: EventInterface) {
        sendClickEvent(clickLocation, eventType.eventName)
    }

    fun sendClickEvent(clickLocation: ClickLocation, vararg args: Any)

    /**
     * zeroBounceStatus defaults to null so callers without that status can omit it.
     */
    fun logError(
        description: String,
        errorType: ErrorType,
        errorSystem: ErrorSystem,
        zeroBounceStatus: String? = null,
    )
}
