/*
 * Describes a guest-to-account conversion as a UserPreference event. Its properties come from the
 * sign-in inputs, and its only attribute change marks the user as converted.
 */
package com.cylara.identity.mparticle.events

import com.cylara.identity.IDMContext
import com.cylara.identity.Platform
import com.cylara.identity.mparticle.EventType
import com.cylara.identity.mparticle.MParticleUserAttribute
import com.cylara.identity.mparticle.helpers.asEventBoolean
import com.cylara.identity.mparticle.params.AuthenticationEventParams
import com.cylara.identity.mparticle.params.SignInType

internal class ConversionEvent(
    private val sdkContext: IDMContext,
    private val firstVisit: Boolean,
    private val signInType: SignInType,
    private val authParams: AuthenticationEventParams,
) : EventWithAttributeChange {
    override val name: String
        get() = "Conversion"

    override val type: EventType
        get() = EventType.UserPreference

    /**
     * Profile is always the literal Unauthenticated, whatever the user's current session state.
     */
    override fun toMap(): Map<String, String?> = mapOf(
        "First Visit" to firstVisit.asEventBoolean,
        "Platform" to Platform.name(),
        "Sign In Type" to signInType.name,
        "Profile" to "Unauthenticated",
        "Product" to sdkContext.product,
        "Page Name" to authParams.pageName.eventName,
        "Page Type" to authParams.pageName.pageType.eventName,
        "Open Type" to authParams.openType.eventName,
        "Referring Page" to authParams.referringPage
    )

    /**
     * Sets User Converted to the event-boolean form of true, the counterpart of the False default
     * that MParticleUserAttribute supplies when the attribute is absent.
     */
    override fun attributeChanges(): Map<String, String> = mapOf(
        MParticleUserAttribute.UserConverted.attributeName to true.asEventBoolean
    )
}
