package com.cylara.identity.configuration.config

/**
 * The Google login button should show if true.
 */
object IsGoogleAuthenticationEnabled : BooleanRemoteConfig {
    /**
     * Defaults to showing the button when no remote value exists.
     */
    override val key: String = "isGoogleAuthenticationEnabled"
    override val defaultValue: Boolean = true
}
