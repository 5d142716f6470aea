/*
 * Serializable model whose read-only, nullable fields all default to null.
 */
package com.cylara.model.structures

import kotlinx.serialization.Serializable

@Serializable
class Freewheel {
    val target:Map<String?,String?>? = null
    val fileName: String? = null
    val externalAdvertiserId:String? = null
}
