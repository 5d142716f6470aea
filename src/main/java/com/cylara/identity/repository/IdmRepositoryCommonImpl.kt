/*
 * Wraps the injected IdmApi so profile reads, profile updates, logins and registrations also keep
 * the stored profile and analytics identity matched to the server. Each public method returns
 * non-ServerOk responses to the caller unchanged and runs side effects only on ServerOk.
 * updateProfile reads the server profile through getProfile before diffing, and registerAny logs
 * in through loginAny once registration succeeds.
 */
package com.cylara.identity.repository

import com.cylara.identity.IDMContext
import com.cylara.identity.SharedSettingsHelper
import com.cylara.identity.configuration.RemoteConfigProvider
import com.cylara.identity.ext.asMParticleAttributes
import com.cylara.identity.ext.generateUpdateOperations
import com.cylara.identity.mparticle.EventLogger
import com.cylara.identity.mparticle.MParticleLogger
import com.cylara.identity.mparticle.asUserIdentity
import com.cylara.identity.mparticle.params.AuthenticationEventParams
import com.cylara.identity.mparticle.params.SignInType
import com.cylara.identity.network.IdmApi
import com.cylara.identity.network.NetworkError
import com.cylara.identity.network.Response
import com.cylara.identity.network.ResponseFormatError
import com.cylara.identity.network.ServerError
import com.cylara.identity.network.ServerOk
import com.cylara.identity.network.responses.Profile
import com.cylara.identity.IdentityKoinComponent
import com.cylara.identity.network.responses.Session
import org.koin.core.component.inject

/**
 * Abstract base whose dependencies are resolved through Koin on first use.
 */
internal abstract class IdmRepositoryCommonImpl : IdmRepositoryCommon, IdentityKoinComponent {

    private val idmApi: IdmApi by inject()

    private val sharedSettingsHelper: SharedSettingsHelper by inject()

    private val mParticleLogger: MParticleLogger by inject()

    private val eventLogger: EventLogger by inject()

    private val remoteConfigProvider: RemoteConfigProvider by inject()

    private val idmContext: IDMContext by inject()

    /**
     * On ServerOk the result is cast to Profile and cached through saveProfile; any other response
     * leaves local state alone.
     */
    override suspend fun getProfile(): Response<*> {
        return idmApi.getProfile().also { response ->
            if (response is ServerOk) {
                val profile = response.result as Profile
                saveProfile(profile)
            }
        }
    }

    /**
     * Fetches the current server profile, builds update operations against it and sends them with
     * that profile's revision. A failed fetch returns its own response. If no operations result,
     * the fetched response is returned and no update request is sent.
     */
    override suspend fun updateProfile(
        updatedProfile: Profile,
        authenticationArguments: AuthenticationEventParams
    ): Response<*> {
        val getProfileResponse = getProfile()
        if (getProfileResponse !is ServerOk) {
            return getProfileResponse
        }
        val existingProfile = getProfileResponse.result as Profile
        val profileUpdateOps = updatedProfile.generateUpdateOperations(existingProfile)
        if (profileUpdateOps.isEmpty()) {
            return getProfileResponse
        }
        // The revision of the profile currently stored on the server
        val response = idmApi.updateProfile(
            ops = profileUpdateOps,
            rev = existingProfile._rev
        )

        // apply returns the update response itself; only ServerOk caches the returned profile and
        // logs the applied operations.
        return response.apply {
            when (this) {
                is ServerError -> this
                is NetworkError -> this
                is ResponseFormatError -> this
                is ServerOk -> {
                    saveProfile(result as Profile)
                    mParticleLogger.profileUpdated(profileUpdateOps, authenticationArguments)
                }
            }
        }
    }

    /**
     * Runs the caller's request block against idmApi and expects a Session on ServerOk; error
     * responses are returned with no logging.
     */
    override suspend fun loginAny(
        signInType: SignInType,
        authParams: AuthenticationEventParams,
        vppaOptIn: Boolean,
        block: suspend IdmApi.() -> Response<*>
    ): Response<*> {
        return block.invoke(idmApi).also { response ->
            when (response) {
                is ServerError -> return response
                is NetworkError -> return response
                is ResponseFormatError -> return response
                is ServerOk -> (response.result as Session).profile.let {
                    // Conversion is logged first and authenticationSuccess last, after the event
                    // logger and remote config have the new identity.
                    mParticleLogger.userConverted(signInType, authParams)
                    eventLogger.login(it.asUserIdentity)
                    eventLogger.updateUserAttributes(it.asMParticleAttributes())
                    remoteConfigProvider.updateIdentity(
                        it.asUserIdentity,
                        sharedSettingsHelper.deviceId,
                        idmContext,
                    )
                    mParticleLogger.authenticationSuccess(signInType, authParams, vppaOptIn)
                }
            }
        }
    }

    /**
     * A failed registration returns its response without calling onRegisterSuccess or loginBlock.
     */
    override suspend fun registerAny(
        signInType: SignInType,
        authParams: AuthenticationEventParams,
        vppaOptIn: Boolean,
        registerBlock: suspend IdmApi.() -> Response<*>,
        loginBlock: suspend IdmApi.() -> Response<*>,
        onRegisterSuccess: () -> Unit
    ): Response<*> {
        return registerBlock.invoke(idmApi)
            .also { response ->
                when (response) {
                    is ServerError -> return response
                    is NetworkError -> return response
                    is ResponseFormatError -> return response
                    is ServerOk -> onRegisterSuccess.invoke()
                }
            }
            .run {
                // Login goes through loginAny, so all login logging runs. registrationSuccess is
                // logged only if that login also returns ServerOk, and the caller gets the login
                // response, not the registration one.
                return loginAny(signInType, authParams, vppaOptIn, loginBlock)
                    .also { response ->
                        when (response) {
                            is ServerError -> return response
                            is NetworkError -> return response
                            is ResponseFormatError -> return response
                            is ServerOk -> mParticleLogger.registrationSuccess(signInType, authParams, vppaOptIn)
                        }
                    }
            }
    }

    /**
     * Skips the write and the analytics refresh when the stored profile equals the new one, so
     * repeated identical fetches cause no identity updates.
     */
    private suspend fun saveProfile(profile: Profile) {
        if (sharedSettingsHelper.profile != profile) {
            sharedSettingsHelper.profile = profile
            updateIdentityAnalytics(profile)
        }
    }

    /**
     * Sends the profile's identity and attributes to the event logger, and the identity plus
     * device id to remote config; protected so subclasses can call it.
     */
    protected suspend fun updateIdentityAnalytics(profile: Profile) {
        eventLogger.updateIdentity(profile.asUserIdentity)
        eventLogger.updateUserAttributes(profile.asMParticleAttributes())
        remoteConfigProvider.updateIdentity(
            profile.asUserIdentity,
            sharedSettingsHelper.deviceId,
            idmContext,
        )
    }
}
