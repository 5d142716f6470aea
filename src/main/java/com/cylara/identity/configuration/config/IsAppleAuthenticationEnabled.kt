package com.cylara.identity.configuration.config

/**
 * The Apple login button should show if true.
 */
object IsAppleAuthenticationEnabled : BooleanRemoteConfig {
    /**
     * Defaults to showing the button when no remote value exists.
     */
    override val key: String = "isAppleAuthenticationEnabled"
    override val defaultValue: Boolean = true
}
