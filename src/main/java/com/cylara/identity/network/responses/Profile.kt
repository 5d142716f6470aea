/*
 * Serializable profile record implementing ProfileModel; optional fields default to null, so they
 * may be absent when decoded.
 */
package com.cylara.identity.network.responses

import kotlinx.serialization.Serializable

/**
 * episodeCount has no default, so decoding fails without it.
 */
@Serializable
data class Profile(
    override val _id: String,
    override val _rev: String,
    override val userName: String,
    override val mail: String,
    override val gender: String? = null,
    override val birthYear: Int? = null,
    override val episodeCount: Int,
    override val givenName: String? = null,
    override val sn: String? = null,
    override val serviceZip: String? = null
) : ProfileModel
