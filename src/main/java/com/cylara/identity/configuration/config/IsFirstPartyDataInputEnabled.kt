package com.cylara.identity.configuration.config

/**
 * Flag controlling whether the app should collect first party data during the sign in flow.
 */
object IsFirstPartyDataInputEnabled : BooleanRemoteConfig {
    /**
     * Off by default, so no data is collected without a remote opt-in.
     */
    override val defaultValue: Boolean = false
    override val key: String = "isFirstPartyDataInputEnabled"
}
