package com.cylara.identity.configuration.config

/**
 * Flag used to display the information of VPPA.
 */
object IsVPPAEnabled : BooleanRemoteConfig {
    /**
     * Off by default until remote config enables it.
     */
    override val defaultValue: Boolean = false
    override val key: String = "isVPPAEnabled"
}
