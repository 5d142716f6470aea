package com.cylara.identity.analytics

import com.cylara.identity.IdentityKoinComponent
import com.cylara.identity.mparticle.MParticleLogger
import com.cylara.identity.mparticle.params.AuthenticationEventParams
import com.cylara.identity.mparticle.params.ClickLocation
import com.cylara.identity.mparticle.params.ErrorSystem
import com.cylara.identity.mparticle.params.ErrorType
import com.cylara.identity.mparticle.params.OpenType
import org.koin.core.component.inject

/**
 * Default implementation of the [IdentityEventDispatcher] interface.
 *
 * This class serves as the standard event dispatcher for tracking page loads, user interactions,
 * and error logging within the Identity SDK. It utilizes an [eventLogger] to send data to
 * mParticle and uses the [init] function to populate the authentication context
 * like referrers and open types.
 */
public open class DefaultIdentityEventDispatcher : IdentityEventDispatcher, IdentityKoinComponent {


    /**
     * Must be assigned before any send or log call, or accessing it throws
     * UninitializedPropertyAccessException.
     */
    private val eventLogger: MParticleLogger by inject()

    /**
     * Contextual data attached to every mParticle event sent through this dispatcher.
     *
     * @see init
     * @see IdentityEventDispatcher.sendPageLoaded
     */
    public override var authenticationArguments: AuthenticationEventParams = AuthenticationEventParams()

    public fun init(
        registrationReferrer: String,
        openType: OpenType,
        referringPage: String,
    ) {
        // Copies from the existing arguments, so authenticationArguments must already be set
        // before init is called; other fields are kept.
        authenticationArguments = authenticationArguments.copy(
            registrationReferrer = registrationReferrer,
            openType = openType,
            referringPage = referringPage,
        )
    }


    /**
     * Every event reads the current authenticationArguments, so call init first to include the
     * referrer and open type.
     */
    override fun sendPageLoaded() {
        eventLogger.pageLoaded(authenticationArguments)
    }

    /**
     * The spread passes each extra argument through individually rather than as one array.
     */
    override fun sendClickEvent(clickLocation: ClickLocation, vararg args: Any) {
        eventLogger.clickAction(clickLocation, authenticationArguments, args)
    }

    override fun logError(
        description: String,
        errorType: ErrorType,
        errorSystem: ErrorSystem,
        zeroBounceStatus: String?,
    ) {
        eventLogger.logError(
            authenticationArguments,
            description,
            errorType,
            errorSystem,
            zeroBounceStatus,
        )
    }
}
