/*
 * Builds the analytics event for a successful registration. toMap gives the event's own
 * attributes, and attributeChanges gives the user attributes to set. Both read the same
 * constructor inputs, Platform.name() and one registrationDate that is taken when the object is
 * built. Because they share that value, the event's "Registration Date" equals the user's
 * registration date and, after an opt-in, the user's VPPA opt-in date.
 */
package com.cylara.identity.mparticle.events

import com.cylara.identity.DeviceContext
import com.cylara.identity.IDMContext
import com.cylara.identity.Platform
import com.cylara.identity.mparticle.EventType
import com.cylara.identity.mparticle.MParticleUserAttribute.UserEmailStatus
import com.cylara.identity.mparticle.MParticleUserAttribute.UserPlatform
import com.cylara.identity.mparticle.MParticleUserAttribute.UserProduct
import com.cylara.identity.mparticle.MParticleUserAttribute.UserProfile
import com.cylara.identity.mparticle.MParticleUserAttribute.UserRegistrationDate
import com.cylara.identity.mparticle.MParticleUserAttribute.UserRegistrationReferrer
import com.cylara.identity.mparticle.MParticleUserAttribute.UserRegistrationSource
import com.cylara.identity.mparticle.MParticleUserAttribute.UserSignInType
import com.cylara.identity.mparticle.MParticleUserAttribute.UserVPPAOptIn
import com.cylara.identity.mparticle.MParticleUserAttribute.UserVPPAOptInDate
import com.cylara.identity.mparticle.MParticleUserAttribute.UserVPPAOptInPlatform
import com.cylara.identity.mparticle.MParticleUserAttribute.UserVPPAOptInProduct
import com.cylara.identity.mparticle.helpers.asEventAuthentication
import com.cylara.identity.mparticle.helpers.asEventBoolean
import com.cylara.identity.mparticle.params.AuthenticationEventParams
import com.cylara.identity.mparticle.params.SignInType
import kotlinx.datetime.Clock

/**
 * Build an instance at the moment of success: the timestamp it reports is the creation time, not
 * the time it is sent.
 */
internal class RegistrationSuccessEvent(
    private val sdkContext: IDMContext,
    private val firstVisit: Boolean,
    private val signInType: SignInType,
    private val deviceContext: DeviceContext,
    private val authParams: AuthenticationEventParams,
    private val isAuthenticated: Boolean,
    private val vppaOptIn: Boolean,
) : EventWithAttributeChange {

    override val name: String
        get() = "Registration Success"

    override val type: EventType
        get() = EventType.UserPreference

    /**
     * Read once per instance. Instant.toString gives an ISO-8601 UTC string, so every date
     * attribute this event sends is the same string.
     */
    private val registrationDate = Clock.System.now().toString()

    // VPPA opt-in attributes are only sent when the user opted in
    override fun attributeChanges(): Map<String, String?> =
        listOfNotNull(
            UserProfile.attributeName to "Free",
            UserRegistrationDate.attributeName to registrationDate,
            UserSignInType.attributeName to signInType.name,
            UserProduct.attributeName to sdkContext.product,
            UserPlatform.attributeName to Platform.name(),
            UserRegistrationReferrer.attributeName to authParams.registrationReferrer,
            UserRegistrationSource.attributeName to "None",
            UserVPPAOptIn.attributeName to vppaOptIn.asEventBoolean,
            (UserVPPAOptInDate.attributeName to registrationDate).takeIf { vppaOptIn },
            (UserVPPAOptInProduct.attributeName to sdkContext.product).takeIf { vppaOptIn },
            (UserVPPAOptInPlatform.attributeName to Platform.name()).takeIf { vppaOptIn },
            UserEmailStatus.attributeName to "Email Valid",
        ).toMap()

    /**
     * Every key here is always present. In attributeChanges, by contrast, takeIf turns each VPPA
     * pair into null when vppaOptIn is false, and listOfNotNull drops it. With vppaOptIn = false
     * that map holds the VPPA opt-in flag as "False" but no opt-in date, product or platform.
     */
    override fun toMap(): Map<String, String> {
        // "Profile" comes from isAuthenticated, so true gives "Free" and false gives
        // "Unauthenticated". "First Visit" gives "True" or "False". "Page Type" is read through
        // the page's own PageType.
        return mapOf(
            "Page Type" to authParams.pageName.pageType.eventName,
            "Brand" to sdkContext.brand,
            "First Visit" to firstVisit.asEventBoolean,
            "Platform" to Platform.name(),
            "Sign In Type" to signInType.name,
            "Profile" to isAuthenticated.asEventAuthentication,
            "Product" to sdkContext.product,
            "Orientation" to deviceContext.orientation.name,
            "Page Name" to authParams.pageName.eventName,
            "Registration Referrer" to authParams.registrationReferrer,
            "Open Type" to authParams.openType.eventName,
            "Referring Page" to authParams.referringPage,
            "Registration Date" to registrationDate,
        )
    }
}
