package com.calrara.streamsentrycore.model

/**
 * The TV provider (multichannel video programming distributor) the user signed in with; empty
 * until sign-in selects one.
 */
class MVPD(
    var id: String? = null,
    var name: String? = null,
    var userId: String? = null,
    var advertisingKey: String? = null,
    /** How long the provider sign-in holds; empty while no one is signed in. */
    var ttl: String? = null,
)
