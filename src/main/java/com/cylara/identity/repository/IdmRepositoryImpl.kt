/*
 * Handles sign-out and the last step of a password reset for the identity repository, using
 * collaborators that Koin injects lazily. logout wipes the stored token and profile first, then
 * records the sign-out and resets the remote-config identity to none for the current device.
 * createNewPassword chains two API calls, the second only if the first returned ServerOk. When
 * both succeed, it stores the new session and returns just the profile.
 */
package com.cylara.identity.repository

import com.cylara.identity.IDMContext
import com.cylara.identity.IdentityKoinComponent
import com.cylara.identity.SharedSettingsHelper
import com.cylara.identity.configuration.RemoteConfigProvider
import com.cylara.identity.mparticle.EventLogger
import com.cylara.identity.mparticle.MParticleLogger
import com.cylara.identity.mparticle.params.SignOutEventParams
import com.cylara.identity.network.IdmMobileApi
import com.cylara.identity.network.Response
import com.cylara.identity.network.ServerOk
import com.cylara.identity.network.responses.Profile
import com.cylara.identity.network.responses.Session
import org.koin.core.component.inject

internal class IdmRepositoryImpl : IdmRepositoryCommonImpl(), IdmRepository {
    private val remoteConfigProvider: RemoteConfigProvider by inject()
    private val eventLogger: EventLogger by inject()
    private val idmApi: IdmMobileApi by inject()
    private val sharedSettingsHelper: SharedSettingsHelper by inject()
    private val mParticleLogger: MParticleLogger by inject()
    private val idmContext: IDMContext by inject()

    /**
     * Local credentials are cleared before any logging, so the remote-config update that follows
     * sees no token or profile.
     */
    override suspend fun logout(eventParams: SignOutEventParams) {
        sharedSettingsHelper.setToken(null)
        sharedSettingsHelper.profile = null
        mParticleLogger.signOut(eventParams)
        eventLogger.logout()
        remoteConfigProvider.updateIdentity(
            null,
            sharedSettingsHelper.deviceId,
            idmContext
        )
    }

    override suspend fun createNewPassword(
        newPassword: String,
        code: String,
        token: String
    ): Response<*> {
        // Step one trades the emailed token and code for a reset token; any non-ServerOk response
        // skips every later step and is returned unchanged.
        var response: Response<*> = idmApi.getPasswordResetToken(passwordRestToken = token, code = code)
        if (response is ServerOk<*>)
            // Assumes a successful first call carries a String result, which becomes the reset
            // token here.
            response = idmApi.createNewPassword(
                passwordResetToken = response.result as String,
                passwordResetCode = code,
                password = newPassword
            )
        // Reached as ServerOk only when both calls succeeded; the result is then assumed to be a
        // Session.
        if (response is ServerOk<*>) {
            sharedSettingsHelper.setToken((response.result as Session).tokenId)
            sharedSettingsHelper.profile = (response.result as Session).profile
            updateIdentityAnalytics((response.result as Session).profile)
        }
        if (response is ServerOk<*>)
            // Re-wraps only the profile under the same idmTxRef, so the token id stays in settings
            // and is not returned.
            return ServerOk<Profile>(response.idmTxRef, (response.result as Session).profile)
        return response
    }
}
