package com.cylara.identity.configuration.config

/**
 * The Facebook login button should show if true.
 */
object IsFacebookAuthenticationEnabled : BooleanRemoteConfig {
    /**
     * Defaults to showing the button when no remote value exists.
     */
    override val key: String = "isFacebookAuthenticationEnabled"
    override val defaultValue: Boolean = true
}
