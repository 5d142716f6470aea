/*
 * Decodes the profile field of a registration response via getProfile; throws if absent.
 */
package com.cylara.identity.network

import com.cylara.identity.network.responses.Profile
import kotlinx.serialization.json.JsonElement

object RegisterProfileParser : (JsonElement) -> Profile {
    override fun invoke(jsonElement: JsonElement): Profile = jsonElement.getProfile()
}
