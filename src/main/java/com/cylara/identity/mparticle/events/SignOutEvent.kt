/*
 * Records a sign-out and also resets the user's profile attribute. The logEvent helper applies
 * attributeChanges before it logs the event itself.
 */
package com.cylara.identity.mparticle.events

import com.cylara.identity.IDMContext
import com.cylara.identity.Platform
import com.cylara.identity.mparticle.EventType
import com.cylara.identity.mparticle.MParticleUserAttribute
import com.cylara.identity.mparticle.helpers.asEventAuthentication
import com.cylara.identity.mparticle.params.SignOutEventParams

/** The user signed out; their profile attribute goes back to unauthenticated. */
internal class SignOutEvent(
    private val context: IDMContext,
    private val eventParams: SignOutEventParams,
) : EventWithAttributeChange {
    override val name: String
        get() = "Sign Out"

    override val type: EventType
        get() = EventType.UserPreference

    /**
     * When the params carry no SignOutType, Sign Out Type is null and is left out of the sent map.
     */
    override fun toMap(): Map<String, String?> = mapOf(
        "Referring Page" to eventParams.referringPage,
        "Sign Out Type" to eventParams.signOutType?.eventName,
        "Page Name" to eventParams.pageName,
        "Page Type" to eventParams.pageType,
        "Product" to context.product,
        "Platform" to Platform.name(),
    )

    /**
     * Always false, so after any sign-out the profile attribute reads as unauthenticated.
     */
    override fun attributeChanges(): Map<String, String?> = mapOf(
        MParticleUserAttribute.UserProfile.attributeName to false.asEventAuthentication,
    )
}
