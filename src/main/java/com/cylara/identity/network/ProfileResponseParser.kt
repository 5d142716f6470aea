/*
 * Function object decoding a response's profile field via getProfile; throws when it is missing.
 */
package com.cylara.identity.network

import com.cylara.identity.network.responses.Profile
import kotlinx.serialization.json.JsonElement

object ProfileResponseParser : (JsonElement) -> Profile {
    override fun invoke(jsonElement: JsonElement): Profile = jsonElement.getProfile()
}
