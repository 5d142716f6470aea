/*
 * Describes a successful sign-in as a UserPreference event. toMap builds its property map, and
 * attributeChanges builds the user attribute updates, both from the same constructor values. The
 * timestamp used as the VPPA opt-in date is fixed once, when the object is created, so the
 * properties and attribute updates agree no matter when either method runs.
 */
package com.cylara.identity.mparticle.events

import com.cylara.identity.IDMContext
import com.cylara.identity.Platform
import com.cylara.identity.mparticle.EventType
import com.cylara.identity.mparticle.MParticleUserAttribute
import com.cylara.identity.mparticle.helpers.asEventAuthentication
import com.cylara.identity.mparticle.helpers.asEventBoolean
import com.cylara.identity.mparticle.params.AuthenticationEventParams
import com.cylara.identity.mparticle.params.SignInType
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

internal class AuthenticationSuccessEvent(
    private val sdkContext: IDMContext,
    private val authParams: AuthenticationEventParams,
    private val firstVisit: Boolean,
    private val firstVisitDate: Instant?,
    private val signInType: SignInType,
    private val isAuthenticated: Boolean,
    private val vppaOptIn: Boolean,
) : EventWithAttributeChange {
    override val name: String
        get() = "NBC Authentication Success"

    override val type: EventType
        get() = EventType.UserPreference

    /**
     * Captured at construction as an ISO-8601 instant string, so repeated attributeChanges calls
     * report the same opt-in date rather than the time of each call.
     */
    private val authenticationDate: String = Clock.System.now().toString()

    /**
     * First Visit Date is written as null when no first-visit instant is passed in.
     */
    override fun toMap(): Map<String, String?> = mapOf(
        "First Visit" to firstVisit.asEventBoolean,
        "Platform" to Platform.name(),
        "Product" to sdkContext.product,
        "Page Name" to authParams.pageName.eventName,
        "Page Type" to authParams.pageName.pageType.eventName,
        "Profile" to isAuthenticated.asEventAuthentication,
        "Open Type" to authParams.openType.eventName,
        "Referring Page" to authParams.referringPage,
        "Sign In Type" to signInType.name,
        "Registration Referrer" to authParams.registrationReferrer,
        "First Visit Date" to firstVisitDate?.toString(),
    )

    /**
     * The four fixed pairs are always present. Each VPPA pair becomes null unless vppaOptIn is
     * true, and listOfNotNull then drops it. So a false opt-in yields 4 entries and writes no VPPA
     * attribute at all, while true yields 8, with the date taken from authenticationDate.
     */
    override fun attributeChanges(): Map<String, String> = listOfNotNull(
        MParticleUserAttribute.UserProduct.attributeName to sdkContext.product,
        MParticleUserAttribute.UserProfile.attributeName to isAuthenticated.asEventAuthentication,
        MParticleUserAttribute.UserSignInType.attributeName to signInType.name,
        MParticleUserAttribute.UserRegistrationReferrer.attributeName to authParams.registrationReferrer,
        (vppaOptIn.takeIf { it }?.let { MParticleUserAttribute.UserVPPAOptIn.attributeName to vppaOptIn.asEventBoolean }),
        (vppaOptIn.takeIf { it }?.let { MParticleUserAttribute.UserVPPAOptInDate.attributeName to authenticationDate }),
        (vppaOptIn.takeIf { it }?.let { MParticleUserAttribute.UserVPPAOptInProduct.attributeName to sdkContext.product }),
        (vppaOptIn.takeIf { it }?.let { MParticleUserAttribute.UserVPPAOptInPlatform.attributeName to Platform.name() }),
    ).toMap()
}
