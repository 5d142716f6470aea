/*
 * Turns identity milestones (registration, conversion, sign-in, sign-out, clicks, page loads,
 * errors and profile edits) into event objects and hands each one to the injected EventLogger
 * through the logEvent helper. Every public method builds exactly one event. It combines the
 * method's own arguments with the IDMContext and DeviceContext fixed at construction, and with
 * flags read from SharedSettingsHelper at the moment of the call. The class holds no mutable
 * state, so its methods can be called in any order.
 */
package com.cylara.identity.mparticle

import com.cylara.identity.DeviceContext
import com.cylara.identity.IDMContext
import com.cylara.identity.SharedSettingsHelper
import com.cylara.identity.mparticle.events.AuthenticationSuccessEvent
import com.cylara.identity.mparticle.events.ClickActionEvent
import com.cylara.identity.mparticle.events.ConversionEvent
import com.cylara.identity.mparticle.events.ErrorEvent
import com.cylara.identity.mparticle.events.PageLoadEvent
import com.cylara.identity.mparticle.events.ProfileUpdateEvent
import com.cylara.identity.mparticle.events.RegistrationSuccessEvent
import com.cylara.identity.mparticle.events.SignOutEvent
import com.cylara.identity.mparticle.helpers.logEvent
import com.cylara.identity.mparticle.params.AuthenticationEventParams
import com.cylara.identity.mparticle.params.ClickLocation
import com.cylara.identity.mparticle.params.ErrorSystem
import com.cylara.identity.mparticle.params.ErrorType
import com.cylara.identity.mparticle.params.SignInType
import com.cylara.identity.mparticle.params.SignOutEventParams
import com.cylara.identity.network.requests.UpdateProfileOperation

class MParticleLogger(
    private val context: IDMContext,
    private val deviceContext: DeviceContext,
    private val eventLogger: EventLogger,
    private val sharedSettingsHelper: SharedSettingsHelper,
) {
    /**
     * isAuthenticated and firstVisit are read when this call runs, so calling before or after the
     * stored sign-in state changes produces a different event.
     */
    fun registrationSuccess(signInType: SignInType, authParams: AuthenticationEventParams, vppaOptIn: Boolean) =
        eventLogger.logEvent(
            RegistrationSuccessEvent(
                context,
                sharedSettingsHelper.firstVisit,
                signInType,
                deviceContext,
                authParams,
                sharedSettingsHelper.isAuthenticated,
                vppaOptIn
            )
        )

    /**
     * Reads firstVisit but not isAuthenticated, because ConversionEvent always writes Profile as
     * Unauthenticated.
     */
    fun userConverted(signInType: SignInType, authParams: AuthenticationEventParams) =
        eventLogger.logEvent(
            ConversionEvent(
                context,
                sharedSettingsHelper.firstVisit,
                signInType,
                authParams,
            )
        )

    /**
     * Unlike registration, this also passes firstVisitDate, which the event writes as First Visit
     * Date. vppaOptIn decides whether the four VPPA user attributes are added.
     */
    fun authenticationSuccess(signInType: SignInType, authParams: AuthenticationEventParams, vppaOptIn: Boolean) =
        eventLogger.logEvent(
            AuthenticationSuccessEvent(
                context,
                authParams,
                sharedSettingsHelper.firstVisit,
                sharedSettingsHelper.firstVisitDate,
                signInType,
                sharedSettingsHelper.isAuthenticated,
                vppaOptIn
            )
        )

    fun signOut(eventParams: SignOutEventParams) = eventLogger.logEvent(SignOutEvent(context, eventParams))

    /**
     * clickedLocationArgs is forwarded untouched, and nothing here interprets it against
     * clickedLocation.
     */
    fun clickAction(clickedLocation: ClickLocation, authParams: AuthenticationEventParams, clickedLocationArgs: Array<out Any>) =
        eventLogger.logEvent(ClickActionEvent(context, deviceContext, clickedLocation, authParams, clickedLocationArgs, sharedSettingsHelper.isAuthenticated))

    /**
     * Passes only context.product rather than the whole IDMContext, and does not read firstVisit.
     */
    fun pageLoaded(authParams: AuthenticationEventParams) =
        eventLogger.logEvent(
            PageLoadEvent(
                context.product,
                deviceContext,
                authParams,
                sharedSettingsHelper.isAuthenticated
            )
        )

    /**
     * zeroBounceError may be null and is forwarded as is. Because the arguments are bound by name,
     * reordering ErrorEvent's parameters cannot silently swap description and zeroBounceError.
     */
    fun logError(
        authParams: AuthenticationEventParams,
        description: String,
        errorType: ErrorType,
        errorSystem: ErrorSystem,
        zeroBounceError: String?
    ) = eventLogger.logEvent(
        ErrorEvent(
            context = context,
            authParams = authParams,
            isAuthenticated = sharedSettingsHelper.isAuthenticated,
            description = description,
            zeroBounceError = zeroBounceError,
            errorType = errorType,
            errorSystem = errorSystem
        )
    )

    /**
     * ProfileUpdateEvent derives both its flags and its attribute changes from operations. An
     * empty list still logs an event, with every update flag in its false form.
     */
    fun profileUpdated(operations: List<UpdateProfileOperation>, authParams: AuthenticationEventParams) =
        eventLogger.logEvent(ProfileUpdateEvent(context, authParams, operations))
}
