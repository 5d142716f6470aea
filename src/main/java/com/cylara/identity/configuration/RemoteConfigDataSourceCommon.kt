package com.cylara.identity.configuration

import com.cylara.identity.IdentityKoinComponent
import com.cylara.identity.configuration.config.IsAppleAuthenticationEnabled
import com.cylara.identity.configuration.config.IsFacebookAuthenticationEnabled
import com.cylara.identity.configuration.config.IsFirstPartyDataInputEnabled
import com.cylara.identity.configuration.config.IsGoogleAuthenticationEnabled
import com.cylara.identity.configuration.config.IsNativePasswordResetScreenEnabled
import com.cylara.identity.configuration.config.IsVPPAEnabled
import org.koin.core.component.inject

/**
 * Every flag here falls back to its config object's default when the provider has no value; the
 * provider must be set before any call.
 */
abstract class RemoteConfigDataSourceCommon : IdentityKoinComponent {
    // Launch Darkly
    private val remoteConfigProvider: RemoteConfigProvider by inject()

    /**
     * Flag used to display the Facebook login button.
     */
    fun isFacebookAuthenticationEnabled() = IsFacebookAuthenticationEnabled.getValue(remoteConfigProvider)

    /**
     * Flag used to display the Google login button.
     */
    fun isGoogleAuthenticationEnabled() = IsGoogleAuthenticationEnabled.getValue(remoteConfigProvider)

    /**
     * Flag used to display the Apple login button.
     */
    fun isAppleAuthenticationEnabled() = IsAppleAuthenticationEnabled.getValue(remoteConfigProvider)

    /**
     * Flag used to display the first party data input fields during sign-up.
     */
    fun isFirstPartyDataInputFlowEnabled() = IsFirstPartyDataInputEnabled.getValue(remoteConfigProvider)

    /**
     * Flag used to display the information about VideoPlayBack- Privacy Protection Act
     */
    fun isVPPAEnabled() = IsVPPAEnabled.getValue(remoteConfigProvider)

    /**
     * Flag used to display the native password reset.
     */
    fun isPasswordResetEnabled() = IsNativePasswordResetScreenEnabled.getValue(remoteConfigProvider)
}
