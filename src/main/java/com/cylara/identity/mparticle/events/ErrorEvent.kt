/*
 * Describes one user-visible error as an analytics event: its message, the flow and the system
 * that produced it, and the page context. Unlike the click and page-load events, it sends no
 * orientation or registration referrer.
 */
package com.cylara.identity.mparticle.events

import com.cylara.identity.IDMContext
import com.cylara.identity.Platform
import com.cylara.identity.mparticle.EventType
import com.cylara.identity.mparticle.helpers.asEventAuthentication
import com.cylara.identity.mparticle.params.AuthenticationEventParams
import com.cylara.identity.mparticle.params.ErrorSystem
import com.cylara.identity.mparticle.params.ErrorType

/** An error shown to the user; the e-mail checker's status goes along when it caused it. */
internal class ErrorEvent(
    private val context: IDMContext,
    private val authParams: AuthenticationEventParams,
    private val isAuthenticated: Boolean,
    private val description: String,
    private val zeroBounceError: String?,
    private val errorType: ErrorType,
    private val errorSystem: ErrorSystem,
) : Event {
    override val name: String
        get() = "Error"

    override val type: EventType
        get() = EventType.Navigation

    /**
     * Zero Bounce Error is null unless the e-mail checker caused the error. The logEvent helper
     * drops null values, so this key is sent only in that case.
     */
    override fun toMap(): Map<String, String?> = mapOf(
        "Error Description" to description,
        "Error Type" to errorType.eventName,
        "Error System" to errorSystem.eventName,
        "Zero Bounce Error" to zeroBounceError,
        "Product" to context.product,
        "Platform" to Platform.name(),
        "Profile" to isAuthenticated.asEventAuthentication,
        "Page Name" to authParams.pageName.eventName,
        "Page Type" to authParams.pageName.pageType.eventName,
        "Open Type" to authParams.openType.eventName,
        "Referring Page" to authParams.referringPage,
    )
}
