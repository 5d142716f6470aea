/*
 * Builds the analytics attributes for a tap: the click location and its type, the page, open type
 * and referrers from AuthenticationEventParams, and the brand, product, platform, orientation and
 * sign-in status. Null values are dropped by the logEvent helper before sending.
 */
package com.cylara.identity.mparticle.events

import com.cylara.identity.DeviceContext
import com.cylara.identity.IDMContext
import com.cylara.identity.Platform
import com.cylara.identity.mparticle.EventType
import com.cylara.identity.mparticle.helpers.asEventAuthentication
import com.cylara.identity.mparticle.params.AuthenticationEventParams
import com.cylara.identity.mparticle.params.ClickLocation

/** A tap on a link or button; templated locations ("%s - Back") are filled from [clickedLocationArgs]. */
internal class ClickActionEvent(
    private val sdkContext: IDMContext,
    private val deviceContext: DeviceContext,
    private val clickedLocation: ClickLocation,
    private val authParams: AuthenticationEventParams,
    private val clickedLocationArgs: Array<out Any>,
    private val isAuthenticated: Boolean,
) : Event {
    override val name: String
        get() = "Click Action"

    override val type: EventType
        get() = EventType.Navigation

    /**
     * Click Action is String.format of the location's template with the arguments. For example,
     * "%s - Back" with "Google" gives "Google - Back". A template with more placeholders than
     * arguments throws.
     */
    override fun toMap(): Map<String, String?> = mapOf(
        "Click Action" to clickedLocation.eventName.format(*clickedLocationArgs),
        "Click Type" to clickedLocation.clickType.eventName,
        "Brand" to sdkContext.brand,
        "Product" to sdkContext.product,
        "Platform" to Platform.name(),
        "Orientation" to deviceContext.orientation.name,
        "Profile" to isAuthenticated.asEventAuthentication,
        "Page Name" to authParams.pageName.eventName,
        "Page Type" to authParams.pageName.pageType.eventName,
        "Open Type" to authParams.openType.eventName,
        "Referring Page" to authParams.referringPage,
        "Registration Referrer" to authParams.registrationReferrer,
    )
}
