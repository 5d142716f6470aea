/*
 * Turns a shown screen into an analytics event whose name is the page name itself. Its attributes
 * are the page, product, platform, orientation, sign-in status, open type and referrers.
 */
package com.cylara.identity.mparticle.events

import com.cylara.identity.DeviceContext
import com.cylara.identity.Platform
import com.cylara.identity.mparticle.EventType
import com.cylara.identity.mparticle.helpers.asEventAuthentication
import com.cylara.identity.mparticle.params.AuthenticationEventParams

/** A screen of the identity flow was shown. */
internal class PageLoadEvent(
    private val product: String,
    private val deviceContext: DeviceContext,
    private val authParams: AuthenticationEventParams,
    private val isAuthenticated: Boolean,
) : Event {
    /**
     * Named after the page, so each screen of the flow logs as its own event; a Google
     * confirmation page, for example, logs under that page's eventName.
     */
    override val name: String
        get() = authParams.pageName.eventName

    override val type: EventType
        get() = EventType.Navigation

    override fun toMap(): Map<String, String?> = mapOf(
        "Page Name" to authParams.pageName.eventName,
        "Page Type" to authParams.pageName.pageType.eventName,
        "Product" to product,
        "Platform" to Platform.name(),
        "Orientation" to deviceContext.orientation.name,
        "Profile" to isAuthenticated.asEventAuthentication,
        "Open Type" to authParams.openType.eventName,
        "Referring Page" to authParams.referringPage,
        "Registration Referrer" to authParams.registrationReferrer,
    )
}
