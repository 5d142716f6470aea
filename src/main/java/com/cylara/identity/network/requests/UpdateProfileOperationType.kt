/*
 * Names the kinds of profile change a request can carry, serialized as "replace" or "none".
 */
package com.cylara.identity.network.requests

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class UpdateProfileOperationType(private val serialName: String) {
    @SerialName("none")
    UNKNOWN("none"),
    @SerialName("replace")
    REPLACE("replace")
}
